import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

//High Scores
public class HighScores {

    /**
     * addScore keeps these in descending score order; records 1 to 5 hold entries 0 to 4.
     */
    public String names[] = {"AAA", "BBB", "CCC", "DDD", "EEE"};
    public int scores[] = {0, 0, 0, 0, 0};

    //Loading
    public HighScores() {
        RecordStore recordStore = null;
        try {
            // addScore opens the same store name; true creates it if absent.
            recordStore = RecordStore.openRecordStore("CannonBallsScore", true);

            //See whether the Highscores exist on the phone
            if (recordStore.getNumRecords() > 0) {
                //If they do read them out:
                for (int i = 0; i < names.length; ++i) {
                    byte[] b = recordStore.getRecord(i + 1);

                    // Wrap the byte array with an input stream and a data input stream
                    ByteArrayInputStream bais = new ByteArrayInputStream(b, 0, b.length);
                    DataInputStream dis = new DataInputStream(bais);

                    // Read and set the score and name
                    scores[i] = dis.readInt();
                    names[i] = dis.readUTF();
                }
            } else {
                //If they dont exist - create them:
                for (int i = 0; i < names.length; ++i) {
                    // Wrap an output stream and a data output stream with a byte array
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
                    DataOutputStream dos = new DataOutputStream(baos);

                    // Write entry to data output stream
                    dos.writeInt(scores[i]);
                    dos.writeUTF(names[i]);
                    dos.flush();
                    dos.close();

                    // Add the data to the record store as a new record
                    byte[] b = baos.toByteArray();
                    // The first record added to a new store gets ID 1, so these become records 1
                    // to 5 in order.
                    recordStore.addRecord(b, 0, b.length);
                }
            }
        } catch (Exception err) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    public void addScore(int score, String name) {
        for (int i = 0; i < names.length; ++i) {
            // With >=, a tie ranks above the existing equal score and the last entry falls off;
            // e.g. adding 300 to 500, 300, 300, 0, 0 goes to index 1.
            if (score >= scores[i]) {
                //We are a high score!
                //Move all lower scores down:
                for (int j = names.length - 1; j > i; --j) {
                    // Copying from the bottom up moves each entry before it is overwritten.
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                }
                //Put the new high score in our position:
                scores[i] = score;
                names[i] = name;
                RecordStore rs = null;
                // Now save the high scores again
                try {
                    //Open the record store
                    rs = RecordStore.openRecordStore("CannonBallsScore", true);

                    for (int i2 = 0; i2 < names.length; ++i2) {
                        // Wrap an output stream and a data output stream with a byte array
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
                        DataOutputStream dos = new DataOutputStream(baos);

                        // Write entry to data output stream
                        dos.writeInt(scores[i2]);
                        dos.writeUTF(names[i2]);
                        dos.flush();
                        dos.close();

                        byte[] b = baos.toByteArray();

                        // Save the new high scores in the record store
                        rs.setRecord(i2 + 1, b, 0, b.length);
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (rs != null) {
                            rs.closeRecordStore();
                        }
                    } catch (Exception ex) {
                    }
                }
                // Stop after one insertion.
                break;
            }//End of if score is high score
        }//End of array loop
    }
}
