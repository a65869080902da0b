/*
 * Shows twelve tactic slots as a 4-row by 3-column grid and a detail page for the selected one.
 * The static unlocked array marks which slots have a card, is shared by every instance, and gates
 * both drawing and opening details. handleKey moves selectedSlot, through slotOrder with up and
 * down or by plain index with left and right, and uses the parity of pressCount to open and close
 * the detail page or to leave via MenuScreen.screenState. paint draws either the detail page or
 * the grid from the same fields, while update only advances animation counters every tenth call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TacticScreen extends BaseScreen
{
   
   //----------------Fields----------------//
   /** The selected tactic slot */
   private int selectedSlot;

   /** Whether the detail of the selected tactic is shown */
   public boolean showingDetail;
   
   /** The press count of FIRE */
   public int pressCount;
   
   /** The card image, one frame per slot */
   private Image cardImage;
    
   /** Tactic attributes for 12 slot. Unlocked 1*/
   public static byte[] unlocked = {
	   0,  0, 0, 
	   0, 	 0, 0, 
	   0,   0, 0, 
	   0, 0, 0 
   };
   
   /** The animation frame*/
   private int animFrame;
   /** The time of animation*/
   private int animTicks;
   /** Counts updates, the animation advances every 10th */
   private int tickCounter;
   
   /** Animation phase, 0 or 1 */
   private int animPhase;
   
   /** The start tactic */
   private int startTactic;
   
   /** In read only mode the back key does not leave the screen */
   private boolean readOnly;

   
   //-----------Constructors-----------
   public TacticScreen()
   {
      int[][] positions = { 
            {8,56,61,78},  {52,7,61,78},  {105,12,61,78},  {156,40,61,78},
            {53,92,61,78},  {104,97,61,78},  {19,165,61,78},  {74,170,61,78},
            {156,123,61,78},   {20,242,61,78}, {94,237,61,78}, {160,212,61,78}
      };
      
      startTactic = 1;
      // Lists each slot 0..11 exactly once, so up and down visit all twelve; it must be set here
      // because handleKey indexes it directly.
      slotOrder = new int[]{0, 4,6, 9,1,5,7,10, 2,3,8,11};
      orderIndex = 0;

      // unlocked is static, so these writes persist for later instances too; slots 6 to 11 keep
      // whatever value they already had.
      unlocked[0] = 1;
      unlocked[1] = 1;
      unlocked[2] = 1;
      unlocked[3] = 1;
      unlocked[4] = 1;
      unlocked[5] = 1;

      BaseScreen.prepareScreen();
      
  	  // paint draws frame N of this image for slot N.
  	  cardImage = loadImage("miniCard");			//one frame per tactic slot
   }

   public TacticScreen(int weaponSchool, int weaponSlot)
   {
      this();
   }

   /** Constructor for read only mode*/
   public TacticScreen(boolean b)
   {
      this();
      // Read only mode keeps the back key from switching screenState.
      readOnly = true;
   }

   public final void releaseImage()
   {
      cardImage = null;
   }
      
   /**
    * @return the press count
    */
   final int getPressCount()
   {
      return pressCount;
   }
   
   public final void handleKey(int key_code)
   {
      switch (key_code)
      {
      // Steps backward through slotOrder, wrapping from index 0 to the last entry.
      case -1:
         orderIndex--;
         if (orderIndex<0)
         {
            orderIndex = slotOrder.length-1;
         }
         selectedSlot = slotOrder[orderIndex];
         break;

      case -2:
         orderIndex++;
         if (orderIndex>slotOrder.length-1)
         {
            orderIndex = 0;
         }
         selectedSlot = slotOrder[orderIndex];
         break;

      // Left and right step selectedSlot by index, wrapping between 0 and 11, without updating
      // orderIndex.
      case -3:
         selectedSlot--;
         if (selectedSlot<0)
         {
            selectedSlot = 11;
            return;
         }
         break;
         
      case -4:
         selectedSlot++;
         if (selectedSlot>11)
         {
            selectedSlot = 0;
            return;
         }
         break;
         
      // Both keys toggle the detail page of an unlocked slot by pressCount parity: from 0, the
      // first press gives 1 and shows it, the second gives 2 and hides it. Locked slots ignore the
      // press.
      case -6:
      case -5:
            if (unlocked[selectedSlot]==1)
            {
               showingDetail = true;
               pressCount++;
               if (pressCount%2==0)
               {
                  showingDetail = false;
               }
            }
         break;
         
      // Back hides the detail and decrements pressCount, leaving only when the new count is odd:
      // with the detail open at 1 it drops to 0 and stays on the grid, while at 0 it drops to -1,
      // and -1%2 is -1 in Java, so it leaves.
      case -7:
         showingDetail = false;
         pressCount--;
         if (pressCount%2!=0 && !readOnly)
         {
            MenuScreen.screenState = 7;
         }
         break;
      }
   }

   /** The order of slots, iterated with the up and down keys, wrapping around at both ends */
   private int[] slotOrder;
   /**
    * Position in slotOrder; because left and right leave it unchanged, the next up or down
    * continues from the last ordered position, not from selectedSlot.
    */
   private int orderIndex;
   
   /**
    * Paint the tactic, in one slot, or in all slots
    * @param g
    */
   public final void paint(Graphics g)
   {
      g.setColor(0x00);
      g.fillRect(0, 0, screenWidth, screenHeight);
      
      if (showingDetail)
      {
         // If the slot is locked the page stays blank apart from the background and key labels.
         if (unlocked[selectedSlot]!=0)
         {
         switch (selectedSlot)
         {
         case 0:
            drawTacticInfo("奋勇前进", "连续按下三次右键，所有队员将不顾一切冲向前方。", g);
            break;
         case 1:
            drawTacticInfo("群体攻击", "顺序按下右、右、左，控制部队进行集体攻击。", g);
            break;
         default:
            break;
         case 2:
            drawTacticInfo("铜墙铁壁", "顺序按下右、左、右，所有队员进入防御状态使敌人攻击伤害减半，持续15秒。", g);
            break;
         case 3:
            drawTacticInfo("冲锋阵型", "顺序按下左、右、右，枪兵会移动到队伍最前面，以冲锋阵型迎战敌人。", g);
            break;
         case 4:
            drawTacticInfo("号角阵型", "顺序按下左、右、左，号手将冲到队伍前方指挥其他队员攻击。", g);
            break;
         case 5:
            drawTacticInfo("一弓当关", "顺序按下左、左、左，弓手移到队伍前方攻击更远处的敌人。", g);
            break;
         case 6:
            drawTacticInfo("无敌火箭", "当摆开一弓当关阵型时，顺序按下左、左、右弓手将设出一道火箭。 需要消耗12点精神力", g);
            break;
         case 7:
            drawTacticInfo("必杀弓", "当摆开一弓当关阵型时，顺序按下右、左、左弓手连续射出3支威力巨大的必杀箭。 需要消耗16点精神力", g);
            break;
         case 8:
            drawTacticInfo("长矛飓风", "当摆开冲锋阵型时，顺序按下左、左、右枪兵将旋转手中的长矛，产生一股飓风冲向敌人。 需要消耗12点精神力", g);
            break;
         case 9:
            drawTacticInfo("火焰长矛", "当摆开冲锋阵型时，顺序按下右、左、左枪兵摩擦长矛产生火焰重伤敌人。 需要消耗16点精神力", g);
            break;
         case 10:
            drawTacticInfo("沉思之音", "当摆开号角阵型时，顺序按下左、左、右号手吹响沉思之音，所有队员将释放必杀技。 需要消耗16点精神力", g);
            break;
         case 11:
            drawTacticInfo("神秘之音", "当摆开号角阵型时，顺序按下右、左、左号手吹响神秘之音，瞬间恢复所有队员生命。 需要消耗20点精神力", g);
            break;
         }
         }
      }
      else
      {
         g.setColor(255);
         // Slot index is col+row*3 with its cell at (50+col*50, 50+row*40), 30 pixels square; e.g.
         // slot 7 is col 1, row 2, at (100,130).
         for (int row=0; row<4; row++)
         {
            for (int col=0; col<3; col++)
            {
               g.drawRect(50+col*50, 50+row*40, 30, 30);
                  int miniW = 30;
                  int miniH = miniW;
                  
                  if (unlocked[col+row*3]>0)
      	            BaseScreen.drawFrame(cardImage, col+row*3, 50+col*50, 50+row*40, miniW, miniH, 0, g);
            }
         }
         
         g.setColor(0xFFFFFF);
         // Recovers column and row from the slot by %3 and /3, and draws after the blue cell
         // outlines so the white frame sits on top.
         g.drawRect(50+selectedSlot%3*50, 50+selectedSlot/3*40, 30, 30);
      }

      g.setColor(0xFFFFFF);
      g.drawString("查看", 5, screenHeight-25, 0);
      g.drawString("返回", screenWidth-40, screenHeight-25, 0);
   }

   private static void drawTacticInfo(String tacticName, String info, Graphics g)
   {
      // Clears the whole screen blue before the red title and white wrapped description.
      g.setColor(255);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0xFF0000);
      g.drawString(tacticName, 15, 15, 0);
      g.setColor(0xFFFFFF);
      BaseScreen.drawWrappedText(g, info, 20, 35, 9);
   }
   
   /* (non-Javadoc)
    * @see BaseScreen#update()
    */
   public final void update()
   {
      // Refreshes once per ten calls: calls 1 to 9 only count, and the tenth resets the counter,
      // alternates animPhase between 0 and 1, cycles animFrame through 0..3 and bumps animTicks.
      tickCounter++;
      boolean refresh = false;
      if (tickCounter>=10)
      {
         tickCounter = 0;
         refresh = true;
      }
      
    	if (refresh)
    	{
    		animPhase = (animPhase+1) %2; //0~1
    		animFrame = (animFrame+1) %4;
    		animTicks ++;
    	}
   }

   /**
    * @return the start tactic
    */
   public final int getStartTactic()
   {
      // Always 1, as set by the constructor.
      return startTactic;
   }
}
