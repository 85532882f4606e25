// Stands in for AdColony's AdColonyAdOptions: per-request options (none are read here).
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
