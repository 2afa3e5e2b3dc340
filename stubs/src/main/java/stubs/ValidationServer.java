/*
 * Stand-in for the validation (licence) server, which can't be had here. A small HTTP server on
 * 127.0.0.1 that reads each request as SATunerConnection sends it (a deflated, serialized
 * SATunerRequest), prints its action code, and always refuses: every answer is
 * SATunerAnswer.ANSWER_NULL with a short reason, serialized and deflated the same way.
 * No argument, setting or request makes it answer OK.
 * Clients reach it through the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N
 *
 * Usage: java -cp ... stubs.ValidationServer <port>
 */
package stubs;

import com.BriveVan.SATuner.net.SATunerAnswer;
import com.BriveVan.SATuner.net.SATunerRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ValidationServer {

	static final String REASON = "serveur de validation de remplacement : toute demande est refusée";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("ValidationServer: à l'écoute sur 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on this port of 127.0.0.1 (0: any free port) and returns it. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ValidationServer::refuse);
		server.start();
		return server;
	}

	private static void refuse(HttpExchange exchange) throws IOException {
		try {
			ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(exchange.getRequestBody()));
			SATunerRequest request = (SATunerRequest) in.readObject();
			System.out.println("ValidationServer: demande " + request.getAction() + " refusée");
		} catch (Exception e) {
			System.out.println("ValidationServer: demande illisible refusée (" + e + ")");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(bytes));
		out.writeObject(new SATunerAnswer(SATunerAnswer.ANSWER_NULL, REASON));
		out.close();
		exchange.sendResponseHeaders(200, bytes.size());
		OutputStream body = exchange.getResponseBody();
		bytes.writeTo(body);
		body.close();
	}
}
