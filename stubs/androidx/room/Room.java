// Stands in for androidx.room.Room (AndroidX Room runtime): builds a database from its abstract class by loading the
// generated "<Name>_Impl" class that sits beside it, as Room does by name.
package androidx.room;

import android.content.Context;

public class Room {

    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        // A null or blank name is passed on here; Room throws IllegalArgumentException.
        return new RoomDatabase.Builder<>(context, klass, name);
    }

    @SuppressWarnings("unchecked")
    static <T, C> T getGeneratedImplementation(Class<C> klass, String suffix) {
        final String packageName = klass.getPackage() == null ? "" : klass.getPackage().getName();
        final String canonicalName = klass.getCanonicalName();
        // A nested database class Outer.Db is generated as Outer_Db_Impl in the same package.
        final String nameInPackage = packageName.isEmpty() ? canonicalName : canonicalName.substring(packageName.length() + 1);
        final String implName = nameInPackage.replace('.', '_') + suffix;
        final String fullName = packageName.isEmpty() ? implName : packageName + "." + implName;
        try {
            final Class<T> implClass = (Class<T>) Class.forName(fullName, true, klass.getClassLoader());
            return implClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("cannot find implementation for " + klass.getCanonicalName() + ". " + implName + " does not exist");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to create an instance of " + klass.getCanonicalName(), e);
        }
    }
}
