package galvitec;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Launches Ring Fantasy once in MicroEmulator's Headless mode and drives it as the host would. */
class Game
{
  static Rings midlet;
  static MapCanvas mc;

  static synchronized void launch() throws Exception
  {
    if (midlet == null)
    {
      // Memory RMS keeps saves out of later runs; the system class loader makes the emulator's
      // statics the same ones the tests read.
      Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "galvitec.Rings"});
      midlet = (Rings) MIDletBridge.getCurrentMIDlet();
      // Polls for at most 100 × 100 ms = 10 s, then carries on even if the title never showed.
      for (int i = 0; i < 100 && !(Rings.display != null && shown() == Rings.mc && Rings.mc.titleShown); i++)
        Thread.sleep(100);
      mc = Rings.mc;
    }
  }

  static Displayable shown()
  {
    return Rings.display.getCurrent();
  }

  /** Lets the host's event thread, the loading message and the battle timer catch up. */
  static void settle() throws Exception
  {
    // do-while, so it always sleeps at least once and lets events just posted begin before the
    // flags are read.
    do
      Thread.sleep(50);
    while (LoadingMessage.Flag || BattleTimerTask.flag);
  }

  static void command(Command c, Displayable d) throws Exception
  {
    // Calls the listener on the test thread, not on the host's event thread.
    midlet.commandAction(c, d);
    settle();
  }

  static void select(List list, int index, Command c) throws Exception
  {
    list.setSelectedIndex(index, true);
    command(c, list);
  }

  static void system(int index) throws Exception
  {
    select(midlet.systemList, index, midlet.systemGoCommand);
  }

  static void menu(int index) throws Exception
  {
    select(midlet.menuList, index, midlet.menuGoCommand);
  }

  static void ok() throws Exception
  {
    command(Rings.CommandResponseOK, mc);
  }

  static void key(Canvas canvas, int action) throws Exception
  {
    settle();
    int code = canvas.getKeyCode(action);
    if (canvas == mc)
      mc.keyPressed(code);
    else
      Rings.bc.keyPressed(code);
  }

  /** U, D, L, R: one step each, turning first where the hero faces elsewhere. */
  static void walk(String steps) throws Exception
  {
    for (int i = 0; i < steps.length(); i++)
    {
      // Index n gives both the key action and the facing sprite 40 + n: U 40, L 41, R 42, D 43.
      // Any other letter throws.
      int n = "ULRD".indexOf(steps.charAt(i));
      int action = new int[] {Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN}[n];
      // A key toward a new direction only turns the hero, so a second press is needed to step.
      if (mc.heroSprite != 40 + n)
        key(mc, action);
      key(mc, action);
    }
    settle();
  }

  /** SYS > New Game, then the first six steps (against the north wall) and their two messages. */
  static void newGame() throws Exception
  {
    launch();
    system(0);
    walk("UUUUUU");
    ok();
  }

  /** A new game, then from (2,1) through the field's gate to the town's (1,8). */
  static void toTown() throws Exception
  {
    newGame();
    walk("DDDDDDDDRRRRRRRRRRRRU");
  }

  /** The text of the alert on show; dismisses it as its DONE command would. */
  static String alert() throws Exception
  {
    Alert a = (Alert) shown();
    // getCommandListener is not public, so it is reached by reflection.
    Method m = Displayable.class.getDeclaredMethod("getCommandListener");
    m.setAccessible(true);
    ((CommandListener) m.invoke(a)).commandAction(Alert.DISMISS_COMMAND, a);
    settle();
    // Repaints the map, so text it sets on show is in place before the caller asserts.
    if (shown() == mc)
      mc.serviceRepaints();
    return a.getString();
  }

  static Vector commands(Displayable d) throws Exception
  {
    Method m = Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    return (Vector) m.invoke(d);
  }
}
