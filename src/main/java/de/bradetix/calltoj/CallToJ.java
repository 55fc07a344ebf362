/*
 * Dials a number on a desk phone by sending an authenticated HTTP GET to the phone's web
 * interface, taking the number from a callto:, tel: or sip link passed as the first argument. On
 * first run it copies the bundled template.yaml into the home directory and exits so the user can
 * fill it in. Later runs read the user, password and hostname keys, normalise the argument and
 * fire the request.
 */
package de.bradetix.calltoj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;
import org.yaml.snakeyaml.Yaml;

public class CallToJ {

    /**
     * Config location is fixed: .callto.yaml in the user's home directory.
     */
    private static final File configFile = new File(new File(System.getProperty("user.home")), ".callto.yaml");


    public static void main(String[] args) {

        try {
            if (!configFile.exists()) {
                configFile.createNewFile();

                FileOutputStream outputStream = new FileOutputStream(configFile);

                InputStream inputStream = CallToJ.class.getResourceAsStream("/template.yaml");

                if (inputStream != null) {
                    IOUtils.copy(inputStream, outputStream);

                    inputStream.close();
                } else {
                    // The template resource could not be found, so the empty file is removed;
                    // otherwise the next run would find it and fail reading its keys.
                    JOptionPane.showMessageDialog(null, "IN is null");
                    outputStream.close();
                    configFile.delete();
                    System.exit(-1);
                }

                outputStream.close();

                JOptionPane.showMessageDialog(null, "You have to configure CallToJ!\n See .callto.yaml in your home directory!");

                // Exits after writing the template so nothing is dialled with placeholder
                // settings.
                System.exit(0);
            }

            Yaml yaml = new Yaml();
            String number;

            Map<String, Object> config;
            try (FileInputStream inputStream = new FileInputStream(configFile)) {
                config = yaml.load(inputStream);
            }

            String snom_webadmin_user = config.get("user").toString();
            String snom_webadmin_pw = config.get("password").toString();
            String hostname_snom = config.get("hostname").toString();


            // Without an argument there is nothing to dial.
            if (args.length < 1) {
                System.err.println("Usage: java -jar calltoj-1.0.jar LINK-OR-NUMBER");
                return;
            } else {
                number = args[0];

                // Schemes with "//" are stripped before the bare forms; the replacements then drop
                // separators, e.g. "tel:+49 30/123-45" becomes "03012345".
                number = number.replace("callto://", "");
                number = number.replace("tel://", "");
                number = number.replace("callto:", "");
                number = number.replace("tel:", "");
                number = number.replace("sip://", "");
                number = number.replace("+49", "0");
                number = number.replace("%20", "");
                number = number.replace(" ", "");
                number = number.replace("/", "");
                number = number.replace(".", "");
                number = number.replace("-", "");
            }

            System.out.println("Using Snom phone to dial number " + number);

            // Create url for snom to dial a number
            URL url = new URL("http://" + hostname_snom + "/command.htm?number=" + URLEncoder.encode(number, "UTF-8") + "&outgoing_uri=URI");

            // Authorization Header
            String encoding = Base64.getEncoder().encodeToString((snom_webadmin_user + ":" + snom_webadmin_pw).getBytes());

            // Open connection and set authorization header
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // Basic auth expects base64 of "user:password", built from the two config values
            // above.
            connection.setRequestProperty("Authorization", "Basic " + encoding);

            // Connect to server (calls phone number)
            connection.getResponseCode();
        } catch (IOException e) {
            // Connection or config read errors are only printed; nothing is dialled and the
            // process ends normally.
            e.printStackTrace();
        }

    }

}
