package galvitec;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Launches Ring Fantasy once in MicroEmulator's Headless mode and drives it as the host would. */
class Game
{
  static Rings midlet;

  static synchronized Rings launch() throws Exception
  {
    if (midlet == null)
    {
      Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "galvitec.Rings"});
      midlet = (Rings) MIDletBridge.getCurrentMIDlet();
      for (int i = 0; i < 100 && !(Rings.display != null && shown() == Rings.mc && Rings.mc.titleShown); i++)
        Thread.sleep(100);
    }
    return midlet;
  }

  static Displayable shown()
  {
    return Rings.display.getCurrent();
  }
}
