/**
 * Holds the display text as public static fields and fills them in its constructor, so the strings
 * exist only once a TextResources has been built, and any later instance reassigns the same
 * values. SkyHawk reads these fields for its menu, commands and forms and compares labels by
 * reference, which ties each screen action to the exact String object stored here.
 */
public class TextResources
{
   /**
    * Equal string literals are one interned object in Java, so fields given identical text, such
    * as saveFailed and saveFailedMessage, hold the same String and would pass the same == test in
    * a caller.
    */
   public static String ok, newGame, exitGame, resumeGame, done, giveUp, highScores, help,
   settings, back, select, mainMenu, yes, no, fastAnimation, professional,
   vibratorOn, warning, exitWarning, continueGame, save, screenSaver, error,
   saveFailed, gameSaved, gameSavedMessage, saveFailedMessage, noSavedGame,
   loadError, pressAnyKey, loading, scoring, menuHint, about, keyGuide, objective,
   nameHint,newScore, enterName,soundsOn,soundsOff,firstPlayerPrompt,secondPlayerPrompt;
   /**
    * Set here and again in the constructor to the same text; aboutText is built from it, so
    * changing it also changes the about screen.
    */
   public static String appName="SkyHawk";
   /**
    * Indexes 0 to 3 hold Objective, About, Scoring and Key Guide; SkyHawk uses index 1 for the
    * About item and form and index 3 for the key guide ones.
    */
   public static String[] menuTitles=new String[4];
   /**
    * Ten slots, but only indexes 0 to 5 are assigned, so indexes 6 to 9 stay null.
    */
   public static String[] missions=new String[10];
   public static String storyText,missionComplete,scoringNote,keyGuideText,aboutText,bonusLabel,levelLabel,
   completed,scoreLabel,rowsLabel,last, next, pause, gameOver,newHighScore;
    
    /**
     * Because static fields are assigned from a constructor, nothing here is usable until the
     * first instance exists, which SkyHawk creates in its own constructor before the canvas.
     */
    public TextResources()
   {
        storyText="World War II 1942. The Japanese are enjoying naval and aerial superiority and are more confident than ever of absolute victory "+
                "But we have a secret weapon: our new fighter plane SKY HAWK and  its skillful pilot. It is our last hope of keeping the Japanese off our shores. ";
        missions[0]=" Stop all the incoming enemy fighters. ";
        missions[1]=" An enemy bomber is coming in escorted by many fighters, teach them a lesson. ";
        missions[2]=" Sink the entire Japanese fleet and destroy the hundreds of zero fighters covering them. ";
        missions[3]=" Enemy bombers are about to launch and attack, seek and destroy.";
        missions[4]=" Destroy all Japanese gun turrets.";
        missions[5]=" Destroy what remains of the enemy air force with one final strike.";
        scoringNote="You will get 100 points for every hit to any ship, whether it made the ship explode or not.";
        missionComplete=" You have accomplished your mission, and now we have the initiative to attack the Japanese and destroy their land bases. Get ready for a new mission and a New Episode.";
        // One string with newline separators that SkyHawk places in the Key Guide form; it
        // describes two key layouts, one for a single handset and one for the rest.
        keyGuideText="Keys:\n For 3650 users:\n"+
                "'2' Or '3' Or 'Left': Move the spaceship to the left.\n"+
                "'9' or '8' or 'Right': Move the spaceship to the right.\n"+
                "'5' or '6' or 'Down': Move the spaceship down.\n"+
                "'1' or 'UP': Move the spaceship up.\n"+
                "'0': Pause/resume the game.\n"+
                "'*': Enable/disable autoshoot mode.\n"+
                "Keys for other mobile handsets:\n"+
                "'4' or 'LEFT': Move the spaceship to the left.\n"+
                "'6' or 'RIGHT': Move the spaceship to the right.\n"+
                "'5' or FIRE: Shoot.\n"+
                "'2' or 'UP': Move the spaceship forward.\n"+
                "'8' or 'DOWN': Move the spaceship backward.\n"+
                "'0': Pause/Resume game.\n"+
                "*: Enable/Disable auto-shot mode.\n";
                
                appName="SkyHawk";
                // aboutText is assembled over three statements from appName and literal pieces;
                // concatenation adds no separators, so any space or newline between pieces must be
                // inside the literals.
                aboutText="Name: "+appName+" MIDlet";
                aboutText=aboutText+".";
                aboutText=aboutText+"\n Version: 1.0\n Build: 0."+
                "\n "+appName+
                "is a vertical shooter game.\n"+
                " This MIDlet is copyrighted to Example Studio 2004.\n"+
                "Web: www.studio.example.\n"+
                " Email: support@studio.example"+
                "Warning: This computer program is protected by copyright law and international "+
                "treaties. Unauthorized reproduction or distribution of this program or any portion "+
                "of it may result in severe civil and criminal penalties and will be prosecuted to "+
                "the maximum extend possible under the law.";
                menuHint="(#) Menu";
                menuTitles[0]="Objective";
                menuTitles[1]="About";
                menuTitles[2]="Scoring";
                menuTitles[3]="Key Guide";
                // The two labels that one menu item in SkyHawk switches between to show the
                // current sound state.
                soundsOn="Sounds: On";
                soundsOff="Sounds: Off";
                bonusLabel="Bonus: ";
                levelLabel="Level: ";
                completed="Completed";
                scoreLabel="Score:";
                rowsLabel="Rows:";
                pressAnyKey="Press any key";
                loading="Loading ...";
                enterName="Enter Name:";
                firstPlayerPrompt="Enter the name of the first player:";
                secondPlayerPrompt="Enter the name of the second player:";
                nameHint="Your name (max. 3 char):";
                newScore="New Score";
                // The parentheses around the literal have no effect on the value.
                newHighScore=("New High Score(");
                ok="Ok";
                select="Select";
                keyGuide="Keyguide";
                objective="Objective";
                about="About";
                scoring="Scoring";
                // newGame, exitGame, resumeGame, giveUp, highScores, help, back, mainMenu, yes, no
                // and done are labels SkyHawk.commandAction dispatches on, so a menu item or
                // command only reaches its branch if it is built from the same field.
                newGame="New Game";
                exitGame="Exit Game";
                resumeGame="Resume Game";
                done="Done";
                giveUp="Give up";
                highScores="High Scores";
                help="Help. .";
                settings="Settings. .";
                back="Back";
                mainMenu="Main Menu";
                yes="Yes";
                no="No";
                fastAnimation="Fast Animation";
                professional="Professional";
                vibratorOn="Vibrator On";
                warning="Warning!";
                exitWarning="You are about to exit the program! Are you sure?";
                continueGame="Continue. .";
                save="Save";
                screenSaver="Screen Saver";
                error="Error";
                saveFailed="There was an error while trying to save the game!\n";
                gameSaved="Game Saved!";
                gameSavedMessage="Your game was saved!\n";
                saveFailedMessage="There was an error while trying to save the game!\n";
                noSavedGame="Currently there's no saved game\n";
                loadError="There was an error while trying to load the previous game!\n";
                // levelLabel was already set above and this later assignment wins, so its final
                // value has no trailing space; scoreLabel is likewise set twice with the same
                // text.
                levelLabel="Level:";
                last="Last";
                scoreLabel="Score:";
                next="Next";
                pause="PAUSE";
                gameOver="GAME OVER";
    }
}
