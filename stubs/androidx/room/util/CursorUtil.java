// Stands in for androidx.room.util.CursorUtil (AndroidX Room runtime): finds a result column by name for a DAO.
package androidx.room.util;

import android.database.Cursor;

import java.util.Arrays;

public class CursorUtil {

    /** The column's index; a name written with backticks is found too. A missing column throws. */
    public static int getColumnIndexOrThrow(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        if (index >= 0) {
            return index;
        }
        index = c.getColumnIndex("`" + name + "`");
        if (index >= 0) {
            return index;
        }
        throw new IllegalArgumentException("column '" + name + "' does not exist. Available columns: "
                + Arrays.toString(c.getColumnNames()));
    }
}
