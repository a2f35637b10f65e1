package com.alibaba.doraemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.doraemon.impl.image.MagicianDrawable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageMagicianTest {

    private HttpServer server;

    private final AtomicInteger hits = new AtomicInteger();

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        final byte[] image = png(5, 7);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    hits.incrementAndGet();
                    exchange.getResponseHeaders().add("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, image.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(image);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.start();
        Doraemon.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the main looper until the view shows a loaded bitmap, and gives its size. */
    private String shownSize(ImageView view) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable d = view.getDrawable();
            if (d instanceof MagicianDrawable) {
                Drawable shown = ((MagicianDrawable) d).getCurrentDrawable();
                if (shown instanceof BitmapDrawable) {
                    BitmapDrawable b = (BitmapDrawable) shown;
                    return b.getBitmap().getWidth() + "x" + b.getBitmap().getHeight();
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test(timeout = 60000)
    public void imageFromFileAndUrlThenFromCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageMagician magician = (ImageMagician) Doraemon.getArtifact("IMAGE");

        File file = new File(app.getCacheDir(), "local.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png(4, 3));
        out.close();
        ImageView local = new ImageView(app);
        magician.setImageDrawable(local, file.getAbsolutePath(), null);
        assertEquals("4x3", shownSize(local));

        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
        ImageView remote = new ImageView(app);
        magician.setImageDrawable(remote, url, null);
        assertEquals("5x7", shownSize(remote));
        assertEquals(1, hits.get());

        // with memory emptied, the image comes from the disk cache, not the peer
        magician.clearMemoryCache(0L);
        ImageView again = new ImageView(app);
        magician.setImageDrawable(again, url, null);
        assertEquals("5x7", shownSize(again));
        assertEquals(1, hits.get());
    }

    /** Asking again and again whether a streamed image is cached leaves no file open. */
    @Test(timeout = 60000)
    public void hasImageCacheOfStreamedImageLeavesNoFileOpen() throws Exception {
        Cache cache = (Cache) Doraemon.getArtifact("IMAGECACHE");
        assertTrue(cache.wirteHuge("streamed.png", new ByteArrayInputStream(png(6, 6)), null));
        ImageMagician magician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 40; i++) {
            assertTrue(magician.hasImageCache("streamed.png"));
        }
        int after = new File("/proc/self/fd").list().length;
        assertTrue(before + " -> " + after, after - before < 10);
    }
}
