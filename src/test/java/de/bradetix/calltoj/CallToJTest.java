/*
 * Runs CallToJ.main against a home directory under target/home and a local HTTP server that stands
 * in for the phone's command.htm endpoint. The static block points user.home there and turns on
 * headless mode before any test touches CallToJ. The dialling test writes a config aimed at the
 * server's port, then checks each recorded query and Authorization header.
 */
package de.bradetix.calltoj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.HeadlessException;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class CallToJTest {

    // CallToJ reads user.home once, when the class loads, so the home is set before that.
    private static final File home = new File("target/home").getAbsoluteFile();
    private static final File configFile = new File(home, ".callto.yaml");

    static {
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void firstRunCopiesTemplate() throws Exception {
        // With no config file, main copies the bundled template into place.
        configFile.delete();
        // Headless, the dialog that follows the copy throws.
        assertThrows(HeadlessException.class, () -> CallToJ.main(new String[0]));
        assertEquals(new String(CallToJ.class.getResourceAsStream("/template.yaml").readAllBytes()), Files.readString(configFile.toPath()));
    }

    @Test
    void dialsNormalizedNumberWithLogin() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the OS choose a free port, which is read back when the config is written.
        HttpServer phone = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        phone.createContext("/command.htm", exchange -> {
            // The handler runs on the server's threads, so records go into a thread-safe list.
            requests.add(exchange.getRequestURI().getQuery() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        phone.start();
        Files.writeString(configFile.toPath(), "user: admin\npassword: secret\nhostname: 127.0.0.1:" + phone.getAddress().getPort() + "\n");
        CallToJ.main(new String[] {"tel:+49 151/234-56"});
        CallToJ.main(new String[0]);
        phone.stop(0);
        // The expected number shows the normalising: "+49 151/234-56" becomes "015123456", with
        // +49 turned into 0 and the space, slash and dash dropped. "URI" ends the query and "Basic
        // …" is the header, joined by the handler's space.
        String login = "&outgoing_uri=URI Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes());
        // Without an argument nothing is dialled.
        assertEquals(List.of("number=015123456" + login), requests);
    }
}
