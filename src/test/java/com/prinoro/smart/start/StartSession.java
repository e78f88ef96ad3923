package com.prinoro.smart.start;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import standin.StandIns;

/**
 * One session of the app: the stand-ins start, the launcher activity opens, then each line of
 * standard input is a user's action; after each the screen is printed (and drawn to
 * target/screen.png where graphics are native).
 *
 *   tap ID|TEXT                 touch a shown view
 *   type ID TEXT                type into a field (or set a number wheel)
 *   swipe ID|TEXT left|right|up|down
 *   back                        the back key
 *   wait SECONDS                let the phone run
 *   start CLASS [key=value ...] open a screen by intent, as `am start`
 *   device NAME VALUES...       what a stand-in device measures next
 *   quit
 */
@RunWith(RobolectricTestRunner.class)
public class StartSession {
    @Test
    public void session() throws Exception {
        StandIns.start();
        Phone phone = new Phone();
        // a phone's gallery holds pictures: a few plain ones, to pick for records and avatars
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) {
            Phone.picture("IMG_" + (i + 1) + ".png", colors[i]);
        }
        phone.launch();
        show(phone);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "tap":
                        phone.tap(line.substring(4).trim());
                        break;
                    case "type":
                        phone.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "swipe":
                        int sp = line.lastIndexOf(' ');
                        phone.swipe(line.substring(6, sp).trim(), line.substring(sp + 1));
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.pump((long) (Double.parseDouble(w[1]) * 1000));
                        break;
                    case "start":
                        phone.start(intent(line.substring(6).trim().split("\\s+")));
                        break;
                    case "device":
                        StandIns.device(line.substring(7).trim().split("\\s+"));
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("? tap, type, swipe, back, wait, start, device, quit");
                        continue;
                }
                phone.pump(300);
            } catch (AssertionError | RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            show(phone);
        }
    }

    private static Intent intent(String[] words) {
        String cls = words[0].startsWith(".") ? "com.prinoro.smart" + words[0] : words[0];
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.prinoro.smart", cls));
        for (int k = 1; k < words.length; k++) {
            int eq = words[k].indexOf('=');
            if (eq > 0) {
                i.putExtra(words[k].substring(0, eq), words[k].substring(eq + 1));
            }
        }
        return i;
    }

    private static void show(Phone phone) throws Exception {
        System.out.print(phone.dump());
        if (Boolean.getBoolean("start.screenshots")) {
            File f = new File("target/screen.png");
            phone.screenshot(f);
            System.out.println("(screen drawn to " + f.getPath() + ")");
        }
        System.out.flush();
    }
}
