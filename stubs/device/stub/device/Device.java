// Device stand-in: the phone. Starts the API server stand-in on this machine, then the app under Robolectric through
// its Application class and launcher activity, and takes typed commands (from the file named as the first
// argument, else standard input), printing the screen after each:
//   type <id> <text>   tap <id or shown text>   hold <id or shown text>   enter <id>   pull <id>   scroll <id>   back
//   menu <item id>   allow   deny   network on|off   wait [ms of phone time]   show   png <file>   notifications
//   open <notification index>   quit
package stub.device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Device {
    public static void main(String[] args) throws Exception {
        ApiServer server = ApiServer.start(0, 0);
        System.setProperty("redf.base.url", server.baseUrl());
        System.setProperty("pubnub.origin", server.pubnubOrigin());
        System.setProperty("device.steps", args.length > 0 ? args[0] : "-");
        System.out.println("API server stand-in: " + server.baseUrl() + "   PubNub origin: " + server.pubnubOrigin());
        Result result = new JUnitCore().run(Device.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("device.steps", "-");
        BufferedReader in = new BufferedReader(steps.equals("-") ? new InputStreamReader(System.in) : new FileReader(steps));
        Phone phone = new Phone().launch();
        System.out.print(phone.screen());
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "tap": phone.tap(line.substring(4).trim()); break;
                    case "hold": phone.hold(line.substring(5).trim()); break;
                    case "enter": phone.enter(w[1]); break;
                    case "pull": phone.pull(w[1]); break;
                    case "scroll": phone.scroll(w[1]); break;
                    case "allow": case "deny": phone.answerPermission(w[0].equals("allow")); break;
                    case "network": phone.network(w[1].equals("on")); break;
                    case "back": phone.back(); break;
                    case "menu": phone.menu(w[1]); break;
                    case "wait": if (w.length > 1) phone.pass(Long.parseLong(w[1])); else phone.settle(); break;
                    case "png": phone.png(w[1]); System.out.println("saved " + w[1]); continue;
                    case "open": phone.openNotification(Integer.parseInt(w[1])); break;
                    case "notifications": case "show": phone.settle(); break;  // the phone ran on meanwhile
                    case "quit": return;
                    default: System.out.println("unknown command"); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.print(phone.screen());
            if (phone.current() == null) return;
        }
    }
}
