/*
 * Builds and shows a small fixed-size Swing window that puts the program's identification text
 * beside a logo, with one button that ends the process. The constants feed info(), which joins
 * them into a multi-line string split by CRLF pairs. showInfo() turns those breaks into HTML for a
 * label, decodes two Base64 image strings into icons, and lays out two panels. main creates the
 * frame and calls showInfo() once. Pressing the button and closing the window both stop the JVM.
 * The two getters return the raw Base64 strings unchanged.
 */
package org.dalrodex.core;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Base64;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Extends JFrame so showInfo() can configure the window directly through inherited calls such as
 * add, setLayout and setSize; each call to showInfo() builds new widgets on this same frame.
 */
public final class About extends JFrame {

    // ----------------------------------------------------------------------
    // info constants
    // ----------------------------------------------------------------------
    public static final String name = "JKAS";
    /**
     * Of the constants, info() reads every one except v; none are read anywhere else in the code
     * shown, including the window title.
     */
    public static final String fullname = "Java Kit As Server";
    /**
     * The window title in showInfo() is a separate literal, so changing this value changes the
     * info text but not the title bar.
     */
    public static final String version = "2.22";
    public static final int v = 24;
    public static final String updatetime = "2021-10-24 10:24";
    public static final String author = "Alex.wang";
    public static final String qq = "10000001";
    public static final String email = "contact@vendor.example";
    public static final String copyright = "Powered by Alex.wang ©Copyright 20160225";
    public static final String description = "Java Kit As Server，Easy、Fast、Powerful";

    // ----------------------------------------------------------------------
    // fields
    // ----------------------------------------------------------------------
    private JLabel imglabel = null;
    /**
     * These widget references stay null until showInfo() assigns them; no other method reads them.
     */
    private JLabel infolabel = null;
    private JButton btn = null;
    /**
     * Reused for two images: first the logo, then the window icon, so only the second one remains
     * here after showInfo() returns.
     */
    private ImageIcon icon = null;
    private JPanel jpup = null;
    private JPanel jpdown = null;

    // ----------------------------------------------------------------------
    // methods
    // ----------------------------------------------------------------------
    public void showInfo() {
        // Every widget is created here rather than in a constructor, so a bare new About() shows
        // nothing until this method runs.
        jpup = new JPanel();
        jpdown = new JPanel();
        btn = new JButton("OK");
        // The listener's only action is exit(), which ends the whole JVM, not just this frame.
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });

        // 128x128 logo
        icon = new ImageIcon(getIcon(logo128));
        imglabel = new JLabel(icon);

        // JLabel renders text that starts with "<html>" as HTML, where a CRLF does not break the
        // line; replacing each one with <br/> turns "Version: 2.22\r\nLastModify..." into
        // "Version: 2.22<br/>LastModify...", which shows as two lines.
        String infostr = new StringBuilder("<html><body>")
                .append(info().replace("\r\n","<br/>"))
                .append("</body></html").toString();

        infolabel = new JLabel(infostr);
        // BorderLayout lets the logo-and-text panel take the CENTER space while the button panel
        // sits along the SOUTH edge.
        setLayout(new BorderLayout());

        add(jpup, BorderLayout.CENTER);
        add(jpdown, BorderLayout.SOUTH);
        // FlowLayout.LEFT with a 10-pixel horizontal gap and a 5-pixel vertical gap puts the logo
        // first and the text to its right, both aligned to the left edge.
        jpup.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
        jpup.add(imglabel);
        jpup.add(infolabel);
        jpdown.add(btn);
        // The frame becomes visible before its size, title, icon and position are set, so those
        // later calls act on a window already on screen.
        this.setVisible(true);
        this.setResizable(false);
        this.setSize(500, 210);
        // This literal repeats the name and version instead of building them from the constants.
        this.setTitle("JKAS Version 2.22");

        // 32x32 window icon
        icon = new ImageIcon(getIcon(icon32));
        setIconImage(icon.getImage());
        // EXIT_ON_CLOSE gives the close box the same effect as the OK button: System.exit(0) ends
        // every thread and window in the process.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setAlwaysOnTop(true);
        // Passing null centres the window on the screen; this runs after setSize, so the centring
        // uses the 500x210 size.
        this.setLocationRelativeTo(null);
    }

    /**
     * --------------------------------- 
     * main
     * @param args - args
     * ---------------------------------
     */
    public static void main(String[] args) {
        // Reads no arguments; it builds the frame and fills it in a single expression.
        new About().showInfo();
    }

    /**
     * Always exits with status 0, whichever path called it.
     */
    private void exit() {
        System.exit(0);
    }

    /**
     * ---------------------------------
     * Info
     * @return String
     * ---------------------------------
     */
    public static String info() {
        StringBuilder info = new StringBuilder("");
        info.append("Name: ").append(name).append(" ( ").append(fullname).append(" )").append(" ");
        info.append("Version: ").append(version).append("\r\n");
        info.append("LastModify: ").append(updatetime).append("\r\n");
        info.append("Author: ").append(author).append(" ");
        info.append("QQ: ").append(qq).append(" ");
        info.append("Email: ").append(email).append("\r\n");
        info.append("Description: ").append(description).append("\r\n");
        info.append(copyright);
        return info.toString();
    }

    /**
     * Returns decoded bytes for valid Base64 input. Decoding ends on the first error, and the
     * catch then supplies other bytes, so callers never receive null or an exception.
     */
    private byte[] getIcon(String iconstr) {
        byte[] res = null;
        try {
            // Base64.getDecoder() is the basic decoder, which throws IllegalArgumentException on
            // any character outside the standard alphabet, including line breaks.
            res = java.util.Base64.getDecoder().decode(iconstr);
        } catch (Exception e) {
            // On a decoding failure the bytes of the exception's string form are returned instead
            // of image data.
            res = e.toString().getBytes();
        }
        return res;
    }

    /**
     * Returns the encoded text, not decoded bytes, so callers decode or embed it themselves.
     */
    public static String getBase64Logo() {
        return logo128;
    }

    /**
     * Same as getBase64Logo but for the smaller window-icon string.
     */
    public static String getBase64Icon() {
        return icon32;
    }

    /**
     * The logo image stored as Base64 text inside the class, so the window needs no separate
     * resource file; getIcon decodes it for the large label.
     */
    private static final String logo128 = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAMAAAD04JH5AAADAFBMVEUAAAAfIi8CJDoEGSkGNVQFLUcDJj0OFyQJMU3gehsDJTsFGy4IQGQEIjcrfbLboY8NWoxsOAcLW44JVIUKUH0KRm0GHDAIWo8MVoUSbagJSXJGkcAIQ2lQGwkafLoqgrr4m1P/jRwRa6YOZJwNX5QScKsOYpcadK4ad7MPZJsYcaowgbSeIAgPaaNtFgRNlcNMGAOCwORdGQQWcKnteQ0XcKkedKwHS3gieK8Xc68LTXg3hrkHOloGOlsUbqg/jL4NbKn4v40heLAegL8XcqsrgrpUmcV+s9RhHAUYZZsJUoEie7MNaKIxgrUcgcILV4+UMwsSbqkFPWEUYJITcq9Xn80lhcLXOBHfVjQJVYi2LQwGL1C4YxOGHgcLT3o5grQDLkt6NAgCJ0ENUHtzrtMGWIw8irwIPF0RaaKtz+RWlb0IVYaWxeMLaaYOWowHP2QXf8ENZ6AOaqUPWImrKAnui2ipMgdQmMabJQicy+ecxd74sZeTxOQAVpreRSDGMg/gex3PNBDlfRtMmMnodluVUBBBjL2GNAoJRWwGRW6oJgcAX6HVLgYAQnGxHwfheBfjPRXLMw/kgSQDQGlpq9TcfCIJTnvIPx9DjLvtgmjodSz7xJrpXiPGMAyxOwiLHQMRcK3eNQzIbBf/Rho2ib+7LAr7PBCyYBNgqtrnOxLTNhBbm8N1g3zxoFbtdFbTLwiHu9zEKwbuhkw3YnecUgw2lM9gRU1yalwyRFp9Z06Fwun4oYqLaEURbKYSbacRa6UPbKgOa6YUe70SdrbXORPZOBISca7XNxEUfsEUebkPaaMGZaLVORMSc7ARbqoTb6raNxARebwSdLMMaKMAYqoGa6zXOhQCYZ4LaaUBYqHfOhLpPhUQd7gNb64AW5zdeBr8gAwDc73yQBXbOhPofhv3QRXjPBTuPxT+NwUHfMYHcbQAarHWMQrygxv+QxXVJwHRGgDcdRXSNxIAbMcAW6f8KwD0MQToMQTiJAAAdtTbKQETjdraPhjfagHcDwC8JgJYUbezAAAAvXRSTlMABy4falA2F17+PhOMRw0I2Vzf0b6fDP7Ix6mbl0MlHBn9+Pft2tOvNurmvbq5bTkvKyL+/fXy4tu5tKGDd3NdTTrBpKGObmhVFO/s3tPGo6BkW1hAGf7t2bSrnpmRj3ZybWVkTkhGRS4oJCAN7M+xsJCEgHxjY1JSTT0oGv318O/gtq+hjot9clQ+/Pvm493YzMrEp6ObkYF5eVBMJxkQ+PPs6ufRzcXEu7aWlpGPdHFYR/TDu7qsnYV+bmC7ALkXAAAM7klEQVR42tyYa0hTYRjH36mbUmbRbRmm0dUumhRdLbXMSrOrhWmo3e8XpQtBUQhBFyKKoAvd6ENB9aH6En05Z+6c9z3v5l6344IzO6eEdtgWNjYZgRB96Mz8IOXcRtoL/T5usOfZ8/zf5/++D/j/eHN1OKDH41cvavKoJaA788J3YSegxdU7lQHvJUCL0zdlj7t6LqDD45ONXsXdeAZQQQtfqciKd6MO0CEcXvU1TgB0ONPo82KvUk3p78+t9ikEK/JpQIedslslknKTkviTqz0KJqpSDegwodKjYqx6TwI6rPH5CNTi02p/rkdTnySrtIaPFj8EiSpfBXRY41ZCEhTVN4AOc70+LBKo3gGUeOoJQUhCNwAlcgMigpKIHwI6jA35iISI/zmgxCUPQZhg/ABQ4rqbiBD6z9O6e+bJMsYQXdsGKJHrFkUkikFqCWx0I6RCRC+B2W6CRST5f0wEdJjtgUhEkARPASpoFYCQQIQ7KfVA0wDWwhOIg8sBFXLdUBKJhCRaJdDmAMJIhBLuvAeocMGHwoOASEH/WUCDGs0LYFgGtJqQp3pFJBGICeq8CGgwO0AgIghB5A/eBxTI83oxxlBDCtLxxI0BQpAEiSRKdJqgu+AmCCMMNUugcxIm/LqWi1gUKemwJiATKCKEREoqCJ8EAiWIod//by1BV5qVlZmdmQaue7DWAEjw939hy2mZRQUlxfX1i3M2bKi9vFlvKNUsQSEQI80UB9MR0g4UFaxcsdbCOU3GslvHl+4akji210SGCEPsH6QKZG7Z1JDOcxzPGMuOL01J0P1pSgoUJYQH4Wp2uKIhZ2aLlbM6jKNTtdARTSk8ja8N9Atxb0M6I3AWvnlURkpClB2JjETS9aBHJVsKwzJZ3019cX5JXeG+7MytIE52T7MLVotwLFWfGP2RLssQdil1xfWL06eWz5gypWxhN2VlZUaj0WV2cq2cde2KksJDIFb2lztbuI8zMgwxiSTlu4zQl7dVx7cv3aU3aOrsjS7RkJQ6fpSxqeNzh2NWYWyVWMbzTr5KrwPRyNqyqeDEiXddMlKfRXlJG5LGj/zU8ZXNPweikmJpsR+9EvWPF1XsvpyUMixR29NAtTKWOTwsY8rHbwsOgigYJnNs+dD+j8feit2bw7F7HgjeJw9jXCksc7SvA1GoFczzs0BESrP3XtmsHzK0lwZ9lbHvSFI62lalgX7JcbjWRrYAgzZ/k3+zo5uPQMwkOO3N8/s/EbVCk+t1xASS/5gCgbh2xMf4efNsNlsbO7W4bk7fpUgeYXHZVsd8JQnFtSOu4kwO1sQwpvc2l828QCtFXyrknS7Xyxg3hTXx7EgN0zgTb+G4Vl6wN5kYs5bFdNAHOywttvZFe2JKIB5rqRV4wXk7Y8yScSObBZZpYplmtu8ujLE4Ta4Ps/YMqLdsmOR0OIVNPfMxSbCbm+y2laBvUlutTFu7bd3dOWAgKK1oKLe3aO4ybT/oYQjvYFizOeLv62dYBFPbB5dpUX7hob8JHb7JpE+yC1q4VqG2V5G5Joa1zQQRGTreyrEM06yJlV2UX7cvvix0aVnZRQUNOVMnsd0wJtbKVyV0f3UEhBnVqn1oKwH9oP/ZnnmHLhGGcfw1NcuWme2999577z0hClrQHlDQLqIdLWgvoj1o0iAa73v33sFxd3GKmqSgltAfDYqiXTSe97zql6lpNIj6cOqjgu9z7/O8z/u8X6crgodiQoPXQ9dVUqtT61Ht66cskQV7lqsxpMPAdjO7VC9ZtWqtpoSHcXmexxzmec7jDU+3GpWooX5/qsbxOEUETJ/uNk8RUdYwjzFh6xbwY0+tFiVLdmrZsnqcli3hDRuwVtPGBMNoHKX6xWFKeQIfEMJRSRZLDPq81esOFPC5IQLNUszf4KmfZ6EVgYaMw+ADYc806PcHVdWvo4IFtgrrmXIch3NA4IIHRzB1KzJpVSBHq6Pvx20ESkioNkrOrEk5ancbR0QQNMKxaaCEOYEx4XgCT1h/C0/MYjdL4hYlALM4GN3naGPOWWfbIUYrASYp1A0lp+g8lBN7mxKqIohuwgbjCccReOGYBaPyFAz9M8rrX+ou6pOvCULEWcae0BPsQIwqIsGpF+GMKygBc55STrcieDUPZARcugNYv8DChOJPlv4l9vi8sljZ1Sb3t1W2mz6vbrid681SdTEjjiUt5JYyJSpDky4ooiR5IMv1Qdmds1VGKSS9m7glX1iQFXdNV36rLens6uXV4uX5lCkAXh5CKbDZocMsUUWNiGIYPPF6w2EFTFEE0wubTFjDlR2t8ufJXSxVeak7NV6GwPubK1NuWo3Td46mXHarpW3+oqVauUoUcTicToejSAlXq6L52+YpkCt9Mze2b7wMKTysnTkoFcXPol/E5mX6RKoaT4ONU/fo64+hX0Rx/a6tPoJxqAVKyYhh6NcwNv7DbSAF6M3WaRr4wHyUnBqMIfFKWQFlzfqLiOFiDlzvlqZ9L74FJcVy714scEOC4M1euvEUyhabqpceUxUfxkEKdkqaD0taI0zO+05n4AYL3oWKTbIXJIzQ5nJLPGFlKDVtH3RP6gCcR8yBG6yAjLndpGP2KbgsPo8KT3koQ2nIHeqd8mQRuMGyp/APODDaW9/ohihPQytROqrc6J7agdI/6EBxY3E5FJy2DDHKPOidiQNlT568BHv3oJZVq1aP99Czjx88cjp5dC3eUcjohgi5DmUobQwia7tn4EDz10/7F0Rm771A7MZatonXufvqw+O7yRdoZaUgYlj1bqgFSo8DpuC7DhSI3Z/Jbm24PXfbyDPYwurdfTTXZB6wIHmr38UwBA7jdGXImK9F3dM78LAC6nWvrj6netBivoWozvPFzE6mrZgjmtHRurwY81CG0mOq/KDp1LQOVESW14GCyIDNRkOIwJurKDklwp0+/TIrQ/i7R5788qJl6R24/Czc4Uvx3PYg0hCVffH81c7kMyrw4+OWXfNgDA3x98jHRaLz0ubA+adNPx/86t67FwIHIAmev1+eNACRFihHCiSUoRQn1ChUyzQzcG3Rgy3xX69bpLmrCJsB8ODF3fenk+S0oA4xTKfCcTyUoe9ioyIEIV0OWJ8+m8/GX/sWss4aAweAsvtfvFrwbTyDLT+fSt2QAsHx6PuUkf3R7mlWwQK0/ilbq6We9mVbPUtCRo+7rxK3KXs4gssZdiuZw5y/aaFMNDVVuXn9m8bAfv9LHbDHnkEQisSY9pfngXehaXshBIn48lxCOlUKq10M2yxJGLbCzigTLLInWmlS4ocxPX5jKt7eDfvr6xvz0Ii3D/Z17jct4G2IHh/cdWbd3UTdvJr8RQlxyez8CBHIiCIyiTZN8KDUvRushgy4/e4U3E/wxrD5ps2xWMyVPwD714bnz+/ePbw3oQLIHBlo2FbBzWHir4Uyw+wRcbTSV1EwVbofYdtIg0YNGrGMyFVgIoTFMoiZU1C+svXqlU2oaDA+LvkpsSuJKsaUDsy4iRQkEvXPy5mZ9wLVs+rCqsmUNO5pOAMqGTvE10IZU0rGJBrqnrMp7FMQZY59msBxpIORjNMFyo7Ynokoc5wy5w5FTxgh6R+bVqYYypzVPpHyjWca0kRNdiCjHqkdygIzr3DkerRvw/ghObcJZU6+4YKmEk+XeP3or4mU8ryozUJZUSAscjwf9XdD2TJumuLGVKrL9orOVUVFIm6QDGquybqVlEWVhzD0zU63XFNN1CiPpZL6XcyoohJJk9QSFhPKmtGiAtWTu3kzc+nUNK6apjG9xlPtczxy2QuA0P9DFKjEVg+h0VDfblMzEYVn9ZE0wuQSqaoJ/QzMNWWVYkLozVCz1nOGfkeW7Y81CTOxDqRZWLI/ywMooQAF5bRp7R1zJied+ImDZ9at5NHcHM+UNAmk2Z+GzSUrKkeZ+Bb037zu97So3ZX9I1qeUW4iaKQzu5SsRQhxe+Dm4RVT374J6GdiqSS7qa6GYibfMt1UxTCSpzExZDpCcsh0HrHPFPRzMbsEgXBME2MXq+mUUpUGVUp1xTDuGoYHfCn6tpnQTyePwyvoui1PdMUSDLDiKikFS/8IgyV64Y+BXwKTryXMs5JKYTj2rEvizKJgQQgoH5Zrrka/DGspFaTjuB4aDzcBixhveeyTRWfbYuhXYra41LCggFjK1HCsX0R/kURBqVnGin495jxFHaqkCEy29Wma5hNFEJJ92FkqTzH0uzBb24JUWqRKZaBKFUeJom2tudAfwJTPZrMVM6F/lkIVdAqh387ePbu2Lt20ccmSvMCSJRs3Ld2661wF9LsovBSGvQXA05Nb8Ihza9Nu9HsYULFixYd37uS9lffzdefOw4oV321Fv4myK44euHXnITgB5L3zEKxbB46uKIt+I7YGPcasWjFSZ8WqMT0a2NB//vNX8xE++vF2rgonUgAAAABJRU5ErkJggg==";

    /**
     * The window-icon image in the same Base64 form; showInfo() decodes it after the logo and
     * passes it to setIconImage.
     */
    private static final String icon32 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAMAAABEpIrGAAAC+lBMVEUAAACJp7wDQW4BDh4KMk0AHDISc7EPVYIFZqwEOFsCHDQACBVvFwAjgr4UKDUoiccTcrDneRRCj74OgMeiKg0ISHIlg70KTnkMbawENVgALFLHaBEAMVMER3IENFISebslh8UQRWUABh0BFisKKT0ADx8vj8wGY50SerwYjtcBOl8FVIYLesQSBhWKHgEBCRUCTIJXh6wmhcLlPhQAR38HXpXWKAARZp0AN2UMc7IAQGwGTHkPbKhHmM0OaKEac6w5jcMXjNcLV4ehWRUVcKoAOWfwfxUhhcUPeLsAN2fgYEENZZ7iQx1FpeAQc7BKnNAfe7YLSXGoLA6DLRogerNClMnASCy/Mg4SfsAJiM64LQsAS38ITXm/ZRKkKg2gTwYIcq3iSib/ZDzDMA0AOWDRUDArfrMASn0Tl/Eea6EIWYwJSXI7jcEHVooKRmzDaBX4dVHOFAA7i8AogboHVYgKTnoXdLP/KwAWcrEncaEKRGqHyPEIUYEAJkcKV4kHRXgActGeIQJ1cGIAJUHecRMOeLwUVX6CGAAAGDUNcLBmqdULYJc7cpOPIwgAIkEtm+IBLkvedhXncQWiHQEQR2tOntDnfGJHMzoxkc+U0fZJqOzsknvrNAdNQlABP2oNPl7IVgCi1vZtBAALSHCigFwAHDALPFywHABLlMKdSzmbze2Ve11mXk8ADSYAUopIX2pfMjNoGQd+rs0FL0rSHwD/kSANc7Q4famxYxtjMgQJMUy5jFUoXoCiXlJXotJAbIcBMlaqDQAAQn1/aU9NlcN7y/dJdpL/wal9hoC77P85hbX/QxFSnMuyPSE6ltIIaKWdz+/yt6moJQVHRTqVKw4ACRdgoMgGQ2rYm2D/3MUTeLkFcrgDZqXyLAAVgcYUfL8Mdr0BcrwIdLoRdbURbKcOZJv3Ow3SHgAgk9wcgcEZfsANdbcAaa4Qb60ObKsAXasEaaoLZ6QGZKAAXZwAWpsAS4IFSnWHVx73Qxf6QxX/QRHUMQzpMgj/NQJAr/oMAAAA2nRSTlMAAQYjIBn+aWhLPBIQDAnm48O9t7Cqo6CfkI2HgGxeVUZDPDQwMCYkIBwaGBQQDQwLCf7++/b08uzr5+Pi4ODc1NPSzsvJycfGxcLBwL++vLm5t7W0s7OzsrGvra2oqKikpKCem5qZmZiXl5eWlZWUk5GOjY2Mi4uJiIiHh4WEhIODgn5+fXdzcG9tbW1rZ2ZlZWVlZGNiYmBfX19cWllZWVhYVlZWVVVSUk9PT09OTU1MSkpIR0RERERDPTo6ODg3NzY0MzAwLCsqJyUjIh4eHRwbGhoWFRIRCB/fU+oAAAHrSURBVDjLYsAEl5afZWTADfSSwxfp4ZHvNY7iYcAD4n5MZsAHRH5twSu/8VkiA34D7k7DryDorhd+Be0/n8/Gq4DR7M/vizhldTQ1eTc8e16ATe68PEc3++JdKloMjXeTDHU01NTO8SJJ66dHyyxV5QaymAym/517SJFz2fwpbZVdcAXeQmCKSVuLhTW4HCrIxFzrvw/KlrK9AKb5GBh4DsK1XRc3MbVPg6p45zv1DJJfeDW2tXrY1DGofA4BCwBkyKDk+unWS373gIhIYT8XAbZb9289FWVhYFD8cASsQPkkAwO3nKj1ty/v7zxme/vkqVPeZmCKYWFIecUIUbAJajbf5QNcXKqs0OS0h9GCH8LS7QELzcs4vBXJ81e3M3zNgbIlF4KDQ6KpZfcJjqNX5twEceVOsdxZAVWgJAR2fNlq5wamjoSwVBCPVYyh+f41mHGe1SCyYsn3Wfvrxfb6HAdyAvsZrIzg9jF/XAUkhNcsWJ+Zxb6y8DTQVkcGrtfFCBcB1vdoJsNaDqibgTj7sbosmwATkptlHoYeg3PW2d3T5hOvMkCJ8QlvXjgUzVBQkO+UsLxnrs6ACZhj7tx+ePv2owcPnpTiSFKsnLI1uSXsnNw4Ex3PJOl86Yk3cKfZnbGCboLxOxhIAwCHK5KBvl6JkQAAAABJRU5ErkJggg==";

}
