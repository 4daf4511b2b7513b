// Part of the stand-in for the app's backend and the outside servers it calls (see BackendServer):
// images. Any path ending in .png or .jpg (/img/<name>.png, or under any host the app names, such
// as an ad's cover image) answers a plain generated PNG of one colour taken from the name, sized by
// the width and height parameters (default 320 x 200).
package eldevik.busplus.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class ImageEndpoint extends Endpoint {

    public ImageEndpoint(BackendServer server) {
        super(server);
    }

    @Override
    public String[] paths() {
        return new String[]{"/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        String name = request.exchange.getRequestURI().getPath();
        if (!name.endsWith(".png") && !name.endsWith(".jpg")) {
            request.notFound();
            return;
        }
        int width = Math.min(2048, Math.max(1, request.intParam("width", 320)));
        int height = Math.min(2048, Math.max(1, request.intParam("height", 200)));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A mid-tone colour, so that light and dark text both stay readable on it.
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        request.send(200, "image/png", out.toByteArray());
    }
}
