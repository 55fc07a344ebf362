// Stand-in for a Snom desk phone's web interface, for trying CallToJ without the device.
// Start: java stubs/SnomPhone.java PORT USER PASSWORD. Listens on 127.0.0.1:PORT and, for
// GET /command.htm with the matching Basic login, prints the number it would dial.

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.sun.net.httpserver.HttpServer;

public class SnomPhone {

    public static void main(String[] args) throws Exception {
        String login = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/command.htm", exchange -> {
            if (login.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                String number = "";
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    if (pair.startsWith("number=")) {
                        number = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
                    }
                }
                System.out.println("Dialling " + number);
                exchange.sendResponseHeaders(200, -1);
            } else {
                System.out.println("Refused: wrong login");
                exchange.sendResponseHeaders(401, -1);
            }
            System.out.flush();
            exchange.close();
        });
        server.start();
    }
}
