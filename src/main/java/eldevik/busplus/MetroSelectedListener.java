package eldevik.busplus;

/**
 * A station picked on a metro map: its [line][station] position and its Chinese and English names.
 */
public interface MetroSelectedListener {
    void onMetroSelected(int line, int station, String name, String nameEn);
}
