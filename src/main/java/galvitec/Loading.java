/*
 * Background thread that runs Rings.mc.init() and then makes Rings.mc the displayed screen.
 */
package galvitec;

class Loading extends Thread
{
  public void run()
  {
    Rings.mc.init();
    Rings.display.setCurrent(Rings.mc);
  }

}
