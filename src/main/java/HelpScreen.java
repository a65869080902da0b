/*
 * Paints a fixed help page, white text on a black screen, and reacts to one key only; update does
 * nothing, so the page never changes while it is shown.
 */
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseScreen
{
   public HelpScreen(int selectedItem)
   {
   }

   /* (non-Javadoc)
    * @see BaseScreen#handleKey(int)
    */
   public final void handleKey(int key_code)
   {
      // Key -7 switches MenuScreen back to screen state 7.
      if (key_code == -7)
      {
         MenuScreen.screenState = 7;
      }
   }

   /* (non-Javadoc)
    * @see BaseScreen#update()
    */
   public final void update()
   {
   }

   /* (non-Javadoc)
    * @see BaseScreen#paint(javax.microedition.lcdui.Graphics)
    */
   public final void paint(Graphics g)
   {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0xFFFFFF);
      g.drawString("游戏帮助", 100, 20, 0);
      drawWrappedText(g, "按节奏交替按下左右键，每三次按键组成一个指令。", 10, 50, 13);
      drawWrappedText(g, "连击三次以上可积攒气力，气力用来释放技能。", 10, 110, 13);
      drawWrappedText(g, "左软键：查看战术列表。", 10, 170, 13);
      drawWrappedText(g, "右软键：打开暂停菜单。", 10, 200, 13);
      // Anchor 0 acts as TOP|LEFT in MIDP, so the back label sits 50 pixels in from the right edge
      // and 30 up from the bottom.
      g.drawString("返回", screenWidth-50, screenHeight-30, 0);
   }
}
