/*
 * Server stand-in (see EcjServer): the server clock and the pig length estimate. The estimate of a
 * real server cannot be had: this one answers from the uploaded image itself, two points across the
 * middle of the frame (a tenth in from each side) and their distance at 10 pixels a centimetre.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

class PhotoEndpoints {

    static void register(final EcjServer server) {
        server.add("getServerTime", r -> {
            JsonObject body = new JsonObject();
            body.addProperty("time", String.valueOf(System.currentTimeMillis()));
            return ok(body);
        });
        server.add("pigEstimate", r -> {
            BufferedImage image = null;
            try {
                byte[] file = r.files.get("file");
                image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
            } catch (IOException e) {
                image = null;
            }
            if (image == null) {
                return fail(1001, "未收到可识别的图片");
            }
            int y = image.getHeight() / 2;
            int x1 = image.getWidth() / 10;
            int x2 = image.getWidth() - x1;
            JsonArray points = new JsonArray();
            for (int x : new int[]{x1, x2}) {
                JsonArray point = new JsonArray();
                point.add(x);
                point.add(y);
                points.add(point);
            }
            JsonObject body = new JsonObject();
            // Only the image width counts: a 1000-pixel-wide photo gives points at 100 and 900 and
            // length 80.0.
            body.addProperty("length", (x2 - x1) / 10.0);
            body.add("est_points", points);
            return ok(body);
        });
    }
}
