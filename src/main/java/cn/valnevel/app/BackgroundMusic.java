/*
 * Keeps one shared MIDI player for looping background music: loadMusic builds and prefetches it
 * once, and playMusic starts it only while soundEnabled is true, a flag that
 * GameMIDlet.setSoundEnabled sets.
 */
package cn.valnevel.app;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class BackgroundMusic {
    private static String bgmFileName = "back.mid";
    private static String type = "audio/midi";
    static Player bgmPlayer;
    static boolean soundEnabled = true;

    //通过mid格式文件加载背景音乐
    public final void loadMusic() {
        try {
            if (bgmPlayer == null) {
                InputStream inputStream = getClass().getResourceAsStream(new StringBuffer().append("/sound/").append(bgmFileName).toString());
                bgmPlayer = Manager.createPlayer(inputStream, type);
                bgmPlayer.realize();
                bgmPlayer.prefetch();
                //设置播放次数，-1为无限循环
                bgmPlayer.setLoopCount(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //游戏播放背景音乐
    public static void playMusic() {
        if (soundEnabled) {
            // If loading failed and there is no player, the resulting exception is swallowed here,
            // as are errors from start.
            try {
                bgmPlayer.start();
            } catch (Exception ignored) {
            }
        }
    }}
