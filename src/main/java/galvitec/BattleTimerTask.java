/*
 * Calls Rings.bc.RuleBattle on the timer thread, holding the static flag true meanwhile.
 */
package galvitec;

import java.util.TimerTask;

class BattleTimerTask extends TimerTask
{
    public static boolean flag = false;

    public void run()
    {
        flag = true;
        Rings.bc.RuleBattle();
        flag = false;
    }
}
