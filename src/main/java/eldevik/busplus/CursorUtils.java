package eldevik.busplus;

import android.database.Cursor;
import android.database.MatrixCursor;

public class CursorUtils {
    /**
     * Copies the data in {@code cursor} inside a {@link MatrixCursor} and returns it. The data
     * is copied row by row. Rows are not filtered.
     *
     * @param cursor Cursor to transform into a MatrixCursor.
     * @return A MatrixCursor with the data from {@code cursor}.
     */
    public static Cursor toMatrixCursor(Cursor cursor) {
        MatrixCursor matrixCursor;
        try {
            matrixCursor = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
            while (cursor.moveToNext()) {
                Object[] row = new Object[cursor.getColumnCount()];

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row[i] = null;
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = cursor.getBlob(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row[i] = cursor.getString(i);
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                }
                matrixCursor.addRow(row);
            }
        } finally {
            // Always close the original cursor when we are done copying its content
            cursor.close();
        }
        return matrixCursor;
    }

    /**
     * This method first tries to find the column index of {@code columnName}, then tries the column name
     * wrapped in '`', and throws an {@link IllegalArgumentException} if that column is not found either.
     *
     * @param c          The table cursor.
     * @param columnName The column to look for.
     * @return Returns 0 or greater if the column exists in the table. Throws otherwise.
     */
    public static int getColumnIndexSafe(Cursor c, String columnName) {
        int colIndex = c.getColumnIndex(columnName);
        if (colIndex >= 0) {
            return colIndex;
        }
        return c.getColumnIndexOrThrow("`" + columnName + "`");
    }
}
