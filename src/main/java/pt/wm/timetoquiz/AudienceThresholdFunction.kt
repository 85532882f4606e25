/*
 * Tests whether an integer exceeds a float limit read from a shared ref at each call.
 */
package pt.wm.timetoquiz

import kotlin.jvm.internal.Ref

class AudienceThresholdFunction(private val maxProbability: Ref.FloatRef) : (Int) -> Boolean
{
    override fun invoke(value: Int): Boolean = value > maxProbability.element
}
