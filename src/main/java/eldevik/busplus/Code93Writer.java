/*
 * Encodes a string as a Code 93 barcode row for ZXing. Each symbol becomes a 9-module pattern; the
 * contents are framed by the '*' start and stop pattern, with two checksum symbols before the
 * stop. The format-checking encode rejects any other format and lets OneDimensionalCodeWriter
 * render the row into a BitMatrix. setPattern unpacks a packed pattern into the shared widths
 * array, and appendPattern then copies it into the result.
 */
package eldevik.busplus;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.OneDimensionalCodeWriter;

import java.util.Map;

public class Code93Writer extends OneDimensionalCodeWriter
{

    public Code93Writer()
    {
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException
    {
        if (format != BarcodeFormat.CODE_93)
            throw new IllegalArgumentException((new StringBuilder("Can only encode CODE_93, but got ")).append(format).toString());
        else
            return super.encode(contents, format, width, height, hints);
    }

    @Override
    public boolean[] encode(String contents)
    {
        int length = contents.length();
        if (length > 80)
            throw new IllegalArgumentException((new StringBuilder("Requested contents should be less than 80 digits long, but got ")).append(length).toString());
        int widths[] = new int[9];
        // There is room for start, contents, two check symbols and stop at 9 modules each, plus
        // one closing bar; 3 characters give 7*9+1 = 64 modules.
        boolean result[] = new boolean[(contents.length() + 4) * 9 + 1];
        int pos;
        // Index 47 is the position of '*' in the alphabet string, used as both start and stop
        // symbol.
        setPattern(BarcodePatterns.CHARACTER_ENCODINGS[47], widths);
        pos = appendPattern(result, 0, widths);
        for (int i = 0; i < length; i++)
        {
            // A character outside the alphabet yields -1 here, and the array lookup below then
            // throws.
            int indexInString = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(contents.charAt(i));
            setPattern(BarcodePatterns.CHARACTER_ENCODINGS[indexInString], widths);
            pos += appendPattern(result, pos, widths);
        }

        // The first check symbol uses weights up to 20; the second covers the contents plus that
        // first check character, with weights up to 15.
        int check1 = computeChecksum(contents, 20);
        setPattern(BarcodePatterns.CHARACTER_ENCODINGS[check1], widths);
        pos += appendPattern(result, pos, widths);
        String extendedString = (new StringBuilder(String.valueOf(contents))).append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".charAt(check1)).toString();
        int check2 = computeChecksum(extendedString, 15);
        setPattern(BarcodePatterns.CHARACTER_ENCODINGS[check2], widths);
        pos += appendPattern(result, pos, widths);
        setPattern(BarcodePatterns.CHARACTER_ENCODINGS[47], widths);
        pos += appendPattern(result, pos, widths);
        result[pos] = true;
        return result;
    }

    public static int appendPattern(boolean target[], int pos, int pattern[])
    {
        int length = pattern.length;
        for (int i = 0; i < length; i++)
        {
            int color = pattern[i];
            target[pos++] = color != 0;
        }
        // Always reports 9 modules advanced, matching the 9 entries that setPattern fills.
        return 9;
    }

    public static int computeChecksum(String contents, int maxWeight)
    {
        int weight = 1;
        int total = 0;
        // Weights start at the rightmost character and wrap to 1 after maxWeight; for "AB", B (11)
        // times 1 plus A (10) times 2 gives 31, and 31 % 47 = 31.
        for (int i = contents.length() - 1; i >= 0; i--)
        {
            int indexInString = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(contents.charAt(i));
            total += indexInString * weight;
            if (++weight > maxWeight)
                weight = 1;
        }

        return total % 47;
    }

    public static void setPattern(int width, int output[])
    {
        for (int i = 0; i < 9; i++)
        {
            // Bit 8 lands in output[0], so the packed value is read most significant bit first;
            // 256 yields a single leading 1.
            int bit = 1 << 8 - i;
            output[i] = (width & bit) != 0 ? 1 : 0;
        }

    }

}
