// Stand-in for the app's backend (see StubServer): placeholder images, sounds and MathML renderings.
package com.qualadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Placeholder media: any {@code /images/...} path is a 64x64 PNG in a colour taken from the path,
 * any {@code /media/...wav} path a one second 440 Hz tone (8 kHz, 16-bit mono PCM WAV), and
 * {@code /render?content=<MathML>} is an SVG of the formula's text in black (#000000, the colour
 * the app recolours).
 */
final class MediaHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(path.hashCode() & 0x7f7f7f | 0x404040));
            graphics.fillRect(0, 0, 64, 64);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StubServer.send(exchange, 200, png.toByteArray(), "image/png");
            return;
        }
        if (path.startsWith("/media/") && path.endsWith(".wav")) {
            StubServer.send(exchange, 200, tone(8000), "audio/wav");
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String mathml = query != null && query.startsWith("content=") ? URLDecoder.decode(query.substring(8), StandardCharsets.UTF_8) : "";
        String text = mathml.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + (10 * text.length() + 4) + "\" height=\"24\">"
                + "<text x=\"2\" y=\"18\" font-size=\"16\" fill=\"#000000\">" + text + "</text></svg>";
        StubServer.send(exchange, 200, svg.getBytes(StandardCharsets.UTF_8), "image/svg+xml");
    }

    private static byte[] tone(int samples) {
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return wav.array();
    }
}
