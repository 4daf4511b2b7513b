package eldevik.busplus;

import android.graphics.Matrix;

/**
 * A view that DragHelper zooms and pans: it draws through the matrix it is handed.
 */
public interface AttacherHost {
    /**
     * DragHelper hands over its zoom and pan as one matrix here.
     */
    void setImageMatrix(Matrix matrix);
}
