/*
 * Shows a fixed about page: paint fills the screen black and draws white title, studio, contact
 * lines and a back label at fixed positions, while update does nothing. handleKey is the only
 * input path; it hands control back through MenuScreen's shared screenState or adjusts the cursor
 * and scroll fields, which paint does not read.
 */
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends BaseScreen
{
   private int padding = 15;
   private int bottomMargin = 15;
   
   private int firstIndex;
   private int lastIndex;
   
   /** The scroll step */
   private int scrollStep;
   /** The offset of the scrolled content */
   private int scrollOffset;
   /** The total content height*/
   private int contentHeight;   
   private int cursorIndex;

   /* (non-Javadoc)
    * @see BaseScreen#handleKey(int)
    */
   public final void handleKey(int key_code)
   {
      // Key -7 switches MenuScreen to screen state 7; -1 and -2 move the cursor and scroll by
      // scrollStep.
      switch (key_code)
      {
         // Writing the shared screenState is how this screen leaves; the menu code decides what
         // state 7 shows.
         case -7:
         	MenuScreen.screenState = 7;
         	break;
         case -1:
            if (cursorIndex>0)
            {
               cursorIndex--;
            }
            // Scrolls back by one step only while the offset is still positive.
            if (scrollOffset>0)
            {
               scrollOffset -= scrollStep;
            }
            break;
         case -2:
            // The cursor ranges from 0 up to lastIndex-firstIndex+1, one past the count of indexes
            // from firstIndex to lastIndex.
            if (cursorIndex<lastIndex-firstIndex+1)
            {
               cursorIndex++;
            }
            // Scrolls forward only while the content's end sits above the bottom margin, then
            // clamps it onto the margin; e.g. screenHeight 320, bottomMargin 15, contentHeight
            // 200, offset 100, step 20: 300<305 so offset becomes 120, 320>305 clamps it to 105.
            if (scrollOffset+contentHeight<screenHeight-bottomMargin)
            {
               scrollOffset += scrollStep;
               if (scrollOffset+contentHeight>screenHeight-bottomMargin)
               {
                  scrollOffset = screenHeight-bottomMargin-contentHeight;
               }
            }
            
            break;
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
      g.drawString("游戏关于", 100, 20, 0);
      g.drawString("示例游戏工作室", 10, 50, 0);
      g.drawString("www.game-studio.example", 10, 80, 0);
      g.drawString("客服电话：", 10, 110, 0);
      g.drawString("000-00000000", 10, 140, 0);
      g.drawString("客服邮箱：", 10, 170, 0);
      g.drawString("support@game-studio.example", 10, 200, 0);
      g.drawString("返回", screenWidth-50, screenHeight-30, 0);
   }
}
