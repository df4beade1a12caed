/*
 * Runs a MIDlet game shell: the constructor puts a GameCanvas on screen at once, and buildUi, when
 * called, advances the canvas's static load counter while it initializes the game, reads a
 * one-byte sound setting from a record store and builds the main menu and two text forms. Commands
 * from the menu, the forms and the exit dialog arrive in commandAction, which picks a branch by
 * comparing the label with the shared TextResources strings, then switches screens or sets static
 * GameCanvas state. showGameMenu and showNewGameMenu swap the menu between its in-game and idle
 * layouts, and confirming exit writes the sound setting back before the MIDlet ends.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SkyHawk extends MIDlet implements CommandListener 
{
   
   public Display display;
   public GameCanvas gameView;
   private Command backCommand;
   public int state = 0;
   /**
    * yesCommand is a SCREEN command while noCommand, doneCommand and backCommand are BACK
    * commands; their labels are TextResources fields, which is what lets commandAction match them
    * by reference.
    */
   public Command yesCommand, noCommand, doneCommand;
   /**
    * The fields read through this reference are static, so constructing it is what fills them.
    */
   public TextResources strings;
   public StringItem aboutItem, keyGuideItem;
   public Form keyGuideForm,  aboutForm;
   public  List mainMenu;
   public SkyHawk()
   {
      // The canvas is made current before any menu exists, so it is on screen while buildUi
      // reports loading progress; startApp adds nothing to this.
      display = Display.getDisplay(this);
      strings = new TextResources();// Loads all strings meant for display
      gameView=new GameCanvas(this);
      display.setCurrent(gameView);
   }
    
    public void buildUi()
    {
        // Each loadProgress increment followed by refresh redraws the canvas so the load visibly
        // moves: initGame runs at 1, the canvas is redrawn at 2, 3, 4 and 5, and the counter
        // finally jumps to loadTotal.
        GameCanvas.loadProgress=1;
        gameView.initGame();
        GameCanvas.loadProgress++;
        gameView.refresh();
        
        GameCanvas.loadProgress++;
        gameView.refresh();
        yesCommand=new Command(strings.yes,Command.SCREEN,1);
        noCommand=new Command(strings.no,Command.BACK,1);
        doneCommand=new Command(strings.done,Command.BACK,0);
        backCommand=new Command(strings.back,Command.BACK,0);
        GameCanvas.loadProgress++;
        gameView.refresh();
        
        try
        {
            RecordStore myRS=null;
            // Passing true creates the store on first run instead of failing.
            myRS=RecordStore.openRecordStore("SkyHawkSettings",true);
            byte tempArray[]=new byte[1];
            if(myRS.getNumRecords()<1)//create the records
            {
                // In a new store the first added record gets ID 1, which is the ID read below and
                // overwritten on exit, so a first run starts with sound on.
                tempArray[0]=1;
                GameCanvas.soundEnabled=true;
                myRS.addRecord(tempArray,0,tempArray.length);
            }
            else
            {//Gets the setting for sounds
                myRS.getRecord(1,tempArray,0);
                // Only the byte value 1 means on; 0 or any other value turns sound off.
                if(tempArray[0]==1)
                    GameCanvas.soundEnabled=true;
                else
                    GameCanvas.soundEnabled=false;
            }
            // If any call above throws, the store is left open and soundEnabled keeps its prior
            // value.
            myRS.closeRecordStore();
        }
        catch(Exception ignore)
        {
            
        }
        GameCanvas.loadProgress++;
        gameView.refresh();
        // Items are placed by inserting at index 1 in reverse order, so with sound on and
        // deviceType not 1 the list reads New Game, Key Guide, Sounds: On, About, High Scores,
        // Exit Game; IMPLICIT makes a selection fire a command to commandAction.
        mainMenu=new List(strings.appName,Choice.IMPLICIT);
        mainMenu.append(strings.newGame,null);
        mainMenu.insert(1,strings.menuTitles[1],null);
        if(GameCanvas.soundEnabled)
            mainMenu.insert(1,strings.soundsOn,null);
        else
            mainMenu.insert(1,strings.soundsOff,null);
        mainMenu.insert(1,strings.menuTitles[3],null);
        // Device type 1 gets no High Scores item at startup.
        if(GameCanvas.deviceType!=1)
            mainMenu.append(strings.highScores,null);
        mainMenu.append(strings.exitGame,null);
        mainMenu.setCommandListener(this);
        
        // The About and Key Guide forms are built once and reused; both carry the shared Back
        // command, which commandAction maps to returning to the menu.
        aboutItem=new StringItem("","");
        aboutItem.setText(strings.aboutText);
        aboutForm=new Form("");
        aboutForm.setTitle(strings.menuTitles[1]);
        aboutForm.addCommand(backCommand);
        aboutForm.append(aboutItem);
        aboutForm.setCommandListener(this);
        
        keyGuideItem=new StringItem("","");
        keyGuideItem.setText(strings.keyGuideText);
        keyGuideForm=new Form("");
        keyGuideForm.setTitle(strings.menuTitles[3]);
        keyGuideForm.addCommand(backCommand);
        keyGuideForm.append(keyGuideItem);
        keyGuideForm.setCommandListener(this);
        
        // Progress is set straight to its total however many steps ran, and the first sound plays
        // only once the menu and forms exist.
        GameCanvas.loadProgress=GameCanvas.loadTotal;
        gameView.refresh();
        gameView.playSound(0);
    }
    
    public void destroyApp(boolean unconditional)
   {
      // The unconditional flag is not consulted; the display is cleared before the MIDlet reports
      // itself destroyed.
      display.setCurrent(null);
      notifyDestroyed();
   }
    
    public void commandAction(Command c, Displayable d)
   {
       String label;
       // On the menu the label comes from the selected item, since a command there stands for the
       // chosen entry; on other screens it is the command's own label. Comparison is with ==, so a
       // branch matches only when the label is the very String object held in the TextResources
       // field.
       if(d==mainMenu)
           label=mainMenu.getString( mainMenu.getSelectedIndex());
       else
          label=c.getLabel();
      
      if(label==strings.exitGame)//Confirm before exit
      {
         // A new confirmation form is built on each exit request; No returns to the menu and Yes
         // saves and quits.
         Form dialog = new Form(strings.warning);
         dialog.append(new StringItem("", strings.exitWarning));
         dialog.addCommand(noCommand);
         dialog.addCommand(yesCommand);
         dialog.setCommandListener(this);
         display.setCurrent(dialog);
      }
      else if(label==strings.yes)
      {
          RecordStore myRS=null;
          try
          {
              // Overwrites record 1, the one buildUi reads or creates, with 1 for sound on and 0
              // for off; menu sound toggles persist across runs only through this write, and
              // errors are dropped so the app still exits.
              myRS=RecordStore.openRecordStore("SkyHawkSettings",true);
              byte tempArray[]=new byte[1];
              if(GameCanvas.soundEnabled)
                tempArray[0]=1;
              else
                tempArray[0]=0;
              myRS.setRecord(1,tempArray,0,tempArray.length);
              myRS.closeRecordStore();
          }
          catch(Exception ignore)
          {
              
          }
          destroyApp(false);
      }
      else if(label==strings.no)
      {
          display.setCurrent(mainMenu);
      }
      else if(label==strings.newGame)
      {
          // screenState is set to 4 both before and after resetGame, so the canvas is shown in
          // state 4 whatever resetGame leaves; the menu then takes its in-game layout.
          GameCanvas.screenState=4;
          gameView.resetGame();
          gameView.restarting=true;
          System.gc();
          GameCanvas.screenState=4;
          display.setCurrent(gameView);
          showGameMenu();
      }
      else if(label==strings.giveUp)
      {
          // Restoring the idle layout first means the menu shown offers New Game again instead of
          // Resume Game and Give up.
          showNewGameMenu();
          display.setCurrent(mainMenu);
      }
      else if(label==strings.help)
      {
          // Help has no action here
      }
      else if(label==strings.mainMenu)
      {
          display.setCurrent(mainMenu);
      }
      else if(label==strings.resumeGame)
      {
          gameView.resumeGame();
          display.setCurrent(gameView);
      }
      else if(label==strings.highScores)
      {
          // High Scores and Done both put the canvas in screen state 14; only High Scores asks for
          // garbage collection first.
          System.gc();
          GameCanvas.screenState=14;
          display.setCurrent(gameView);
      }
      else if(label==strings.done)
      {
          GameCanvas.screenState=14;
          display.setCurrent(gameView);
      }
      else if(label==strings.soundsOn)
      {
          int i;
          // Selecting Sounds: On turns sound off, so that item is relabelled Sounds: Off in place;
          // every item holding that exact String object is changed. The Sounds: Off branch below
          // mirrors this.
          for(i=0;i<mainMenu.size();i++)
          {
              if(mainMenu.getString(i)==strings.soundsOn)
                  mainMenu.set(i,strings.soundsOff,null);
          }
          GameCanvas.soundEnabled=false;
      }
      else if(label==strings.soundsOff)
      {
          int i;
          for(i=0;i<mainMenu.size();i++)
          {
              if(mainMenu.getString(i)==strings.soundsOff)
                  mainMenu.set(i,strings.soundsOn,null);
          }
          GameCanvas.soundEnabled=true;
      }
      else if(label==strings.menuTitles[1])//about
      {
          display.setCurrent(aboutForm);
      }
      else if(label==strings.menuTitles[3])//keyGuide
      {
          display.setCurrent(keyGuideForm);
      }
      else if(label==strings.back)
      {
          display.setCurrent(mainMenu);
      }
   }
    
    public void startApp()
    {
    }
    
    public void pauseApp()
    {
    }
   
   //Sets up the game menu
   
   public void showGameMenu()
   {
       // Inserting at index 0 twice leaves Resume Game first and Give up second; New Game and High
       // Scores are then removed, so the in-game menu has neither.
       mainMenu.insert(0,strings.giveUp,null);
       mainMenu.insert(0,strings.resumeGame,null);
       removeItem(mainMenu,strings.newGame);
       removeItem(mainMenu,strings.highScores);  
   }
   
   //This removes the first item of a list with the given label
   
   public void removeItem(List list,String itemName)
   {
       int i;
       // Returns right after the first deletion, so only one matching item goes and the shifted
       // indexes are never walked; a label not in the list leaves it unchanged. Matching uses ==,
       // as in commandAction.
       for(i=0;i<list.size();i++)
       {
           if(list.getString(i)==itemName)
           {
               list.delete(i);
               return;
           }
       }   
   }
   
   //Sets up the new game menu
   
   public void showNewGameMenu()
   {
       // Removing High Scores before appending it keeps a single copy at the end; it is appended
       // whatever deviceType is, and New Game goes back to the top.
       removeItem(mainMenu,strings.resumeGame);
       removeItem(mainMenu,strings.giveUp);
       removeItem(mainMenu,strings.highScores);
       mainMenu.insert(0,strings.newGame,null);
       mainMenu.append(strings.highScores,null);
   }
   
   public void showMainMenu()
   {
       display.setCurrent(mainMenu);
   }
}
