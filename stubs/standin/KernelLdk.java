/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel), which can't be had here.
 * "kernel_ldk.exe <port>": socket-driven engine (SocketMode) on that port of localhost, as
 * evrilio.talren.kernel.KernelManager starts it; the process ends when its standard input closes (the program that
 * started it has ended). "kernel_ldk.exe" with no argument: the older file-driven engine, which reads talren.fic in
 * the working folder (Ta2Mode) and ends with its exit code.
 */
package standin;

import java.io.File;
import java.io.IOException;

/** Entry point of the engine stand-in. */
public final class KernelLdk {

    private KernelLdk() {
    }

    /**
     * @param args the local port, or nothing for the file-driven engine
     * @throws IOException if the port can't be listened to
     */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.exit(Ta2Mode.run(new File("talren.fic")));
        }
        Thread watcher = new Thread(() -> {
            try {
                while (System.in.read() >= 0) {
                    // rien : attente de la fin de l'entrée standard
                }
            } catch (IOException e) {
                // entrée fermée
            }
            System.exit(0);
        }, "stdinWatcher");
        watcher.setDaemon(true);
        watcher.start();
        SocketMode.serve(Integer.parseInt(args[0]));
    }
}
