/*
 * Starts the game and drives its frame loop. The constructor writes screen size, full-screen mode
 * and soft-key codes into GameSettings.settings. On its first call, startApp creates the
 * MainCanvas and one loop thread; later calls only resume the canvas. run then repaints that
 * canvas forever, and quit ends the app through the static instance set in the constructor.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    private static short frameDelay = 100;
    static int frameCount = 0;
    private static GameMIDlet instance;
    private static Display display;
    private static MainCanvas canvas;
    private Thread thread;
    private static boolean started;

    public GameMIDlet() {
        instance = this;
        //设置屏幕宽度
        GameSettings.settings.screenWidth = MainCanvas.screenWidth;
        GameSettings.settings.screenHeight = MainCanvas.screenHeight;
        //设置全屏
        GameSettings.settings.fullScreen = true;
        //定义软键值的键
        GameSettings.settings.softKeyCodes = new int[]{-6, -7};
    }

    public void startApp() {
        // A resume after pauseApp takes this branch, so no second canvas or thread is built.
        if (started) {
            canvas.showNotify();
        } else {
            started = true;
            canvas = new MainCanvas();
            thread = new Thread(this);
            thread.start();
        }
        //游戏重启或者继续显示画布
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    public void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    //退出游戏
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void run() {
        //异常后继续重绘循环
        while (true) {
            try {
                while (true) {
                    frameCount++;
                    // Waits 100 ms per frame normally, about ten frames a second before paint
                    // time, and 40 ms while screenState is -2.
                    if (MainCanvas.screenState != -2)
                        Thread.sleep(frameDelay);
                    else
                        Thread.sleep(40L);

                    canvas.repaint();
                    canvas.serviceRepaints();
                }
            } catch (Exception ignored) {
            }
        }
    }

    //设置是否播放音乐
    public static void setSoundEnabled(boolean enabled) {
        BackgroundMusic.soundEnabled = enabled;
    }

    public static MIDlet getInstance() {
        return instance;
    }
}
