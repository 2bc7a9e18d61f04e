// Stand-in for mobile-ffmpeg's FFmpeg class (its native library is not served on Maven Central):
// hands the same arguments to the machine's ffmpeg program and returns its exit code.
package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    /**
     * Spawns a system ffmpeg process, where mobile-ffmpeg runs its native library in-process.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "error"));
        command.addAll(Arrays.asList(arguments));
        try {
            return new ProcessBuilder(command).inheritIO().start().waitFor();
        } catch (IOException e) {
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }
}
