// Stand-in for the news API server, which can't be had here: the non-API files the stand-in
// server's data names, namely placeholder PNG images (a solid colour each, made in code) and the
// HTML pages of articles, features, blog posts, notices, campaigns and vendors.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class Pages {
    /** Image kinds and their sizes (width, height). */
    static final Map<String, int[]> IMAGE_SIZES = Map.ofEntries(
            Map.entry("article", new int[]{640, 360}),
            Map.entry("thumb", new int[]{240, 240}),
            Map.entry("feature", new int[]{640, 360}),
            Map.entry("series", new int[]{640, 200}),
            Map.entry("vendor", new int[]{120, 120}),
            Map.entry("channel", new int[]{640, 200}),
            Map.entry("keyword", new int[]{160, 160}),
            Map.entry("blog", new int[]{160, 160}),
            Map.entry("blogarticle", new int[]{480, 270}),
            Map.entry("story", new int[]{360, 640}),
            Map.entry("campaign", new int[]{640, 160}),
            Map.entry("notice", new int[]{480, 270}),
            Map.entry("weather", new int[]{96, 96}));

    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    /** A PNG of one colour, taken from the image's name, so each image looks different. */
    byte[] png(String kind, String name) {
        return cache.computeIfAbsent(kind + "/" + name, key -> {
            int[] size = IMAGE_SIZES.get(kind);
            BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(colour(kind, name));
            g.fillRect(0, 0, size[0], size[1]);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    static Color colour(String kind, String name) {
        switch (kind + "/" + name) {
            case "weather/sunny": return new Color(0xF5, 0xA6, 0x23);
            case "weather/cloudy": return new Color(0x9E, 0xA7, 0xB0);
            case "weather/rain": return new Color(0x3B, 0x7D, 0xD8);
            case "weather/snow": return new Color(0xD8, 0xEC, 0xF8);
            default:
                int h = (kind + "/" + name).hashCode();
                float hue = ((h & 0xffff) % 360) / 360f;
                return Color.getHSBColor(hue, 0.45f, 0.85f);
        }
    }

    static byte[] html(String title, String meta, String imageUrl, String body) {
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(title)).append("</title>")
                .append("<style>body{font-family:sans-serif;margin:16px;line-height:1.6}")
                .append("img{width:100%;height:auto}.meta{color:#888;font-size:small}</style>")
                .append("</head><body>\n<h1>").append(escape(title)).append("</h1>\n");
        if (meta != null) {
            page.append("<p class=\"meta\">").append(escape(meta)).append("</p>\n");
        }
        if (imageUrl != null) {
            page.append("<img src=\"").append(escape(imageUrl)).append("\" alt=\"\">\n");
        }
        for (String paragraph : body.split("\n")) {
            page.append("<p>").append(escape(paragraph)).append("</p>\n");
        }
        page.append("</body></html>\n");
        return page.toString().getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
