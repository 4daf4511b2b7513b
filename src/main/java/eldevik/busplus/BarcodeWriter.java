package eldevik.busplus;

import com.google.zxing.WriterException;

import java.util.Map;

public interface BarcodeWriter {
    CodeMatrix encode(String contents, CodeFormat format, int width, int height, Map<EncodeOption, ?> hints) throws WriterException;
}
