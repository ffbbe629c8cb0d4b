/*
 * Stand-in for the outside map image, traffic and map terms services, which can't be had here: a
 * small HTTP server on this machine (port 8090) that the app's settings in assets/maps.properties
 * and its map terms link point at.
 * GET /maps/api/staticmap?center=lat,lon&size=WxH[&markers=...]: a plain image of that size, with
 * a dot in the middle when a marker is asked for. GET /proxy.aspx?mod=flow&BBOX=...: a plain
 * 256 x 256 traffic tile. GET /proxy.aspx?mod=evt&BBOX=left,bottom,right,top: KML with one traffic
 * event at the middle of the box, as TrafficEventsSaxHandler reads it; its icon is GET /icon.png.
 * GET /terms.html: the map provider's terms of use, a plain page.
 * Tiles and icons go out as application/octet-stream: the app reads them with URL.getContent(),
 * which on Android yields a stream for any type but on the JVM hosting the runs turns image/*
 * into an AWT image source. Started by MapServiceStub.start() (tests) or by its main method.
 */
package com.valtarel.mapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MapServiceStub {

	public static final int PORT = 8090;
	/** The map provider's terms of use, as the app's map terms link opens them. */
	private static final String TERMS = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Map terms of use</title></head>"
			+ "<body><h1>Map terms of use</h1><p>The maps, places and traffic data shown in this app are provided for"
			+ " personal, non-commercial use only. They may be incomplete or out of date; always follow the road signs"
			+ " and the traffic rules.</p></body></html>";
	private static boolean started;

	private MapServiceStub() {
	}

	/** Starts the stand-in once per JVM; a server already listening on the port is used as it is. */
	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		} catch (BindException e) {
			started = true;
			return;
		}
		server.createContext("/", MapServiceStub::handle);
		server.start();
		started = true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Map image and traffic stand-in listening on http://localhost:" + PORT);
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if (path.equals("/maps/api/staticmap")) {
				// The center parameter is never read and a missing size falls back to 150x150, so
				// every map comes back as a blank image of the asked size, where a real static map
				// service draws the area around the given center.
				String[] size = query.getOrDefault("size", "150x150").split("x");
				send(exchange, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
						new Color(0xED, 0xEA, 0xE2), query.containsKey("markers")));
			} else if (path.equals("/proxy.aspx") && "flow".equals(query.get("mod"))) {
				send(exchange, "application/octet-stream", png(256, 256, new Color(0x40, 0xB0, 0x40, 0x60), false));
			} else if (path.equals("/proxy.aspx") && "evt".equals(query.get("mod")) && query.containsKey("BBOX")) {
				send(exchange, "application/vnd.google-earth.kml+xml",
						events(query.get("BBOX"), exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/terms.html")) {
				send(exchange, "text/html; charset=utf-8", TERMS.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/icon.png")) {
				send(exchange, "application/octet-stream", png(16, 16, Color.ORANGE, false));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(400, -1);
		} finally {
			exchange.close();
		}
	}

	/** One roadworks event at the middle of the box "left,bottom,right,top" (degrees). */
	private static String events(String bbox, String host) {
		String[] box = bbox.split(",");
		double lon = (Double.parseDouble(box[0]) + Double.parseDouble(box[2])) / 2;
		double lat = (Double.parseDouble(box[1]) + Double.parseDouble(box[3])) / 2;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n"
				+ "  <Style id=\"roadworks\">\n    <IconStyle><Icon><href>http://" + host + "/icon.png</href></Icon></IconStyle>\n  </Style>\n"
				+ "  <Placemark id=\"evt1\">\n    <description><![CDATA[<p><strong>Roadworks</strong>One lane closed</p>]]></description>\n"
				+ "    <styleUrl>#roadworks</styleUrl>\n    <Point><coordinates>"
				+ String.format(Locale.ROOT, "%.6f,%.6f", lon, lat) + "</coordinates></Point>\n  </Placemark>\n</Document>\n</kml>";
	}

	private static byte[] png(int width, int height, Color color, boolean dot) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		if (dot) {
			g.setColor(Color.RED);
			// Any markers value, whatever its positions or count, gives one red dot at the image
			// middle, unlike a real static map, which places each marker at its own coordinates.
			g.fillOval(width / 2 - 4, height / 2 - 4, 8, 8);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}
}
