/*
 * Thread that waits out its delay, if one is set, then repaints Rings.mc and clears the static
 * Flag. The String constructor sets Message and raises Flag until that repaint finishes.
 */
package galvitec;

class LoadingMessage extends Thread
{
  public static String Message="";
  public static boolean Flag=false;
  int delay=0;
  
  public LoadingMessage (int s) 
  {
    Message="";
	Flag=false;
	delay=s;
  }
  
  public LoadingMessage (String m) 
  {
    Message=m;
	Flag=true;
	delay=0;
  }
  
  public void sleep(int m) 
  {
    try { Thread.sleep(m); } catch(Exception e) { }
  }
  
  public void run()
  {
    if(delay>0)
	{
	  sleep(delay);
	}
	Rings.mc.repaint();
	Rings.mc.serviceRepaints();
    Flag=false;
  }
}
