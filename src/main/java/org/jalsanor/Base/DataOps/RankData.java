/*
 * Ranks the values of one or more selected variables and appends the ranks as new variables named
 * "Rank 1", "Rank 2" and so on. The dialog handler fills varSelected, and getRankedData then reads
 * each selected column as text. One of three methods builds Ranks entries for the valid values,
 * per column, per row or pooled over all columns, sorts them with Ranks.compareX and passes them
 * to RankData for numbering. Each method leaves its results in rankedData, one list per selected
 * variable, and writeRanksToData copies the positive ranks to the grid. Tied scores share the mean
 * of the positions they span.
 */
package org.jalsanor.Base.DataOps;

import java.util.ArrayList;
import java.util.Collections;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarCheckList;
import org.jalsanor.Statistics.UniStat;

/**
 * RankData converts the scores of selected variables into ranks and
 * writes them to new variables.
 */
public class RankData {
    /**
     * RankData sets this to true whenever two adjacent sorted scores are equal, and nothing in
     * this class sets it back to false, so it also reflects ties from earlier rankings by the same
     * instance.
     */
    private boolean tiedRanks=false;
    /**
     * One list per selected variable, sized like its raw data and prefilled with 0.0. A cell keeps
     * 0.0 when its value was invalid or its row was skipped, and writeRanksToData treats 0.0 as no
     * rank.
     */
    private ArrayList<Double>[] rankedData;
    RadioButton opt1;
    RadioButton opt2;
    RadioButton opt3;
    ArrayList<Integer> varSelected;
    int numSelected;

    /**
     * Opens the Rank Scores window, or only shows a message when the data set has no variables.
     */
    public void RankDataDialog(DataManager myData){
        if (myData.getCurrentVariables()<1){
            MyDialogs.Msg(2, "Not Enough Data",
                    "You must have at least one variable to use this procedure.");
            return;
        }
        VBox dialog = new VBox();
        dialog.setAlignment(Pos.CENTER);
        Label title = new Label("Choose Variable(s) and Ranking Approach");
        title.setPadding(new Insets(10, 10, 10, 10));
        title.getStyleClass().add("dialogTitle");
        dialog.getChildren().add(title);
        Separator s1 = new Separator();
        dialog.getChildren().add(s1);
        HBox varArea = new HBox();
        VBox optionBox = new VBox(10);
        optionBox.setAlignment(Pos.CENTER_LEFT);
        optionBox.setPadding(new Insets(0,25,0,10));
        ToggleGroup type = new ToggleGroup();
        opt1 = new RadioButton("Rank data within each variable / column");
        opt2 = new RadioButton("Rank data within each observation / row");
        opt3 = new RadioButton("Rank data within 2+ variables / columns");
        opt1.setToggleGroup(type);
        opt2.setToggleGroup(type);
        opt3.setToggleGroup(type);
        opt1.setSelected(true);
        optionBox.getChildren().addAll(opt1, opt2, opt3);
        varArea.getChildren().add(optionBox);
        VarCheckList existVars = new VarCheckList(myData,true, null, null);
        varArea.getChildren().add(existVars.getPane());
        varArea.setPadding(new Insets(10, 5, 10, 0));
        dialog.getChildren().add(varArea);
        Separator s2 = new Separator();
        dialog.getChildren().add(s2);
        HBox buttons = new HBox(10);
        buttons.setAlignment(Pos.CENTER);
        buttons.setPadding(new Insets(10, 10, 10, 10));
        Button okButton = new Button("Rank Scores");
        Button cancelButton = new Button("Cancel");
        buttons.getChildren().addAll(okButton, cancelButton);
        dialog.getChildren().add(buttons);
        Scene dataDialog = new Scene(dialog);
        String style = StatsHomework.class.getResource("DataDialog.css").toExternalForm();
        dataDialog.getStylesheets().add(style);
        final Stage rankStage = new Stage();
        rankStage.setScene(dataDialog);
        rankStage.setTitle("Rank Scores");
        rankStage.show();
        // Only Escape is handled here; Enter does not start ranking.
        dataDialog.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                String theKey = ke.getCode().toString();
                if (theKey.equals("ESCAPE")) {
                    rankStage.close();
                }
            }
        });
        okButton.setOnAction(event -> {
            boolean saveData = false;
            varSelected = existVars.getSelected();
            numSelected = varSelected.size();
            if (numSelected < 1) {
                MyDialogs.Msg(2, "Select More Variables",
                        "You must select at least one variable to be ranked.");
            } else {
                // Once at least one variable is checked, the window closes whether or not ranking
                // succeeded; getRankedData returns true at its end, so the data is then marked
                // unsaved.
                saveData = getRankedData(myData);
                rankStage.close();
            }
            if (saveData) {
                myData.setDataSaved(false);
                rankStage.close();
            }
        });
        cancelButton.setOnAction(event -> rankStage.close());
    }

    private boolean getRankedData(DataManager myData){
        int j=0;
        // rawData[j] holds the j-th checked variable as text. From here on, array position rather
        // than the original column index identifies each variable and sets its Rank number.
        ArrayList<String>[] rawData = new ArrayList[varSelected.size()];
        for (int col:varSelected){
            rawData[j] = new ArrayList<String>();
            rawData[j] = myData.getVector(col, -1, null);
            j++;
        }
        if (opt1.isSelected()){
            RankEachVar(rawData);
        } else if (opt2.isSelected()){
            RankEachRow(rawData);
        } else {
            RankAllVars(rawData);
        }
        writeRanksToData(myData, getRanks());
        return true;
    }

    /**
     * Write new ranks to the main data array.
     * @param myData The DataManager instance that holds the raw data.
     * @param ranked An array of ArrayList objects to hold each variable of ranks.
     */
    public void writeRanksToData(DataManager myData, ArrayList<Double>[] ranked){
        int j=0;
        int newCol = myData.getCurrentVariables();
        Double newVal = 0.0;
        for (int i=0;i<ranked.length;i++){
            int cases = ranked[i].size();
            for (int vals=0;vals<cases;vals++){
                // Only positive ranks are written, so cells left at 0.0 are not set in the new
                // column. A variable with no valid values still gets a named column.
                if (ranked[i].get(vals) > 0.0) {
                    // Ranks are written with two decimals, so a tied rank of 2.5 becomes "2.50".
                    myData.setData(newCol, vals, String.format("%1.2f", ranked[i].get(vals)));
                }
            }
            // The name follows selection position; e.g. the ranks of the second checked variable
            // become "Rank 2".
            myData.setVariableName(newCol, "Rank " + (i+1), true);
            newCol++; j++;
        }
        myData.CheckData();
        myData.drawGrid();
    }

    /**
     * Ranked scores for each variable.
     * @return ArrayList Vector containing ranks for each value.
     */
    public ArrayList<Double>[] getRanks() { return rankedData; }

    /**
     * Whether there were ties in the rankings.
     * @return boolean Whether tied values exist in the rankedData array list.
     */
    public boolean isTiedRanks() { return tiedRanks; }


    /**
     * Determine rankings for each variable separately.
     * @param rawData An array of ArrayList objects for each variable.
     */
    public void RankEachVar(ArrayList<String>[] rawData){
        int m = rawData.length;
        int i=0;
        rankedData = new ArrayList[m];
        for (int col=0; col<m;col++){
            rankedData[col] = new ArrayList<Double>();
            // Prefilling every row with 0.0 lets set() by row index below work even for rows whose
            // value is invalid.
            for (i=0;i<rawData[col].size();i++){
                rankedData[col].add(0.0);
            }
        }
        for (int col=0;col<m;col++){
            i=0;
            ArrayList<Ranks> theRanks = new ArrayList<Ranks>();
            // Only valid values become Ranks entries. Each entry records its column as group and
            // its row as ref so that its rank returns to the right cell; i counts them.
            for (int row=0;row<rawData[col].size();row++){
                if (UniStat.isValid(rawData[col].get(row))){
                    // The last argument is a starting rank that RankData replaces for every entry.
                    theRanks.add(new Ranks(col, row, UniStat.getDouble(rawData[col].get(row)),-0.01));
                    i++;
                }
            }
            Collections.sort(theRanks, Ranks.compareX);
            RankData(theRanks); // tabulate ranks.
            // RankData appends and then removes its sentinel, so the list again holds exactly i
            // entries here.
            for (int k=0;k<i;k++){
                rankedData[theRanks.get(k).getGroup()].set(theRanks.get(k).getRef(),
                        theRanks.get(k).getRank());
            }
        }
    }

    /**
     * Determine rankings across all selected variables together.
     * @param rawData An array of ArrayList objects for each variable.
     */
    public void RankAllVars(ArrayList<String>[] rawData){
        int m = rawData.length;
        int i=0;
        int n = 0;  // total valid scores
        for (int col=0; col < m; col++){
            n = n + UniStat.validN(rawData[col]);
        }
        ArrayList<Ranks> theRanks = new ArrayList<Ranks>();
        // Valid values from every column go into one list, so ranks run from 1 to the total valid
        // count across all columns. E.g. if the sorted order is 3, 5, 8, 8, the two 8s, from
        // either column, each get 3.5.
        for (int col=0; col<m; col++){
            for (int row=0; row < rawData[col].size(); row++){
                if (UniStat.isValid(rawData[col].get(row))){
                    theRanks.add(new Ranks(col,row, UniStat.getDouble(rawData[col].get(row)),
                            -0.01));
                    i++;
                }
            }
        }
        Collections.sort(theRanks, Ranks.compareX);
        RankData(theRanks); // tabulate ranks.
        rankedData = new ArrayList[m];
        for (int col=0;col<m;col++){
            rankedData[col] = new ArrayList<Double>();
            for (int row=0;row<rawData[col].size();row++){
                rankedData[col].add(0.0);
            }
        }
        // Each entry's group sends its pooled rank back to the column it came from.
        for (int k=0;k<i;k++){
            rankedData[theRanks.get(k).getGroup()].set(theRanks.get(k).getRef(),
                    theRanks.get(k).getRank());
        }
    }


    /**
     * Determine rankings for each row in the data set.
     * @param rawData An array of ArrayList objects for each variable.
     */
    public void RankEachRow(ArrayList<String>[] rawData){
        int m = rawData.length;
        int n=0;
        rankedData = new ArrayList[m];
        for (int col=0; col<m;col++){
            rankedData[col] = new ArrayList<Double>();
            for (int i=0;i<rawData[col].size();i++){
                rankedData[col].add(0.0);
            }
        }
        // A row is ranked only when all m columns supply a valid value, so the sorted list then
        // has m entries and ranks within the row run from 1 to m.
        int numRank=m;
        // Rows are counted from the first selected column, so rows beyond that column's length are
        // never ranked.
        for (int vals=0;vals<rawData[0].size();vals++) {
            ArrayList<Ranks> theRanks = new ArrayList<Ranks>();
            boolean missing = false;
            for (int col = 0; col < m; col++) {
                // A row that is too short or invalid in any column is flagged missing and left at
                // 0.0 in every column.
                if (vals < rawData[col].size() && UniStat.isValid(rawData[col].get(vals))) {
                    theRanks.add(new Ranks(col, vals, UniStat.getDouble(rawData[col].get(vals)), -0.01));
                } else {
                    missing=true;
                }
            }
            if (!missing){
                Collections.sort(theRanks, Ranks.compareX);
                RankData(theRanks); // tabulate ranks.
                for (int k = 0; k < numRank; k++) {
                    rankedData[theRanks.get(k).getGroup()].set(theRanks.get(k).getRef(),
                            theRanks.get(k).getRank());
                }
            }
        }
    }

    /**
     * Tabulates ranks for the ranking methods above, averaging tied scores.
     * @param theRanks The sorted scores to be ranked.
     */
    private void RankData(ArrayList<Ranks> theRanks){
        int i = theRanks.size();
        // sentinel entry so the last score always has a following one to compare with:
        theRanks.add(new Ranks(0,0,-99E15,0.0));
        i=0;
        // Walks the sorted list. A score that differs from the next one takes rank i+1 from its
        // zero-based position, and a run of equal scores gets the mean of its one-based positions.
        // E.g. sorted scores 5, 7, 7, 7, 9 give ranks 1, 3, 3, 3, 5: the run at positions 1 to 3
        // has sum 6 and counter 3, so its mean is 2, plus 1.
        while (i < theRanks.size() - 1){
            if (theRanks.get(i).getScore() == theRanks.get(i + 1).getScore()){
                tiedRanks = true;
                int j=i;
                int k = 0;
                boolean search=false;
                double counter=2.0;
                // sum starts with the zero-based positions of the first two tied entries and
                // counter with their count of 2; each further match raises counter and adds its
                // own position.
                double sum=(double)(i+i+1);
                while (!search){
                    // The bound check stops the scan at the sentinel, whose score differs from the
                    // real scores as long as none equals -99E15; k ends as the index just after
                    // the run.
                    if ((i+(int)Math.round(counter)) <= theRanks.size() - 1){
                        if (theRanks.get(i).getScore() == theRanks.get(i+
                                (int)Math.round(counter)).getScore()){
                            counter++;
                            sum = sum + (double)i + counter - 1.0;
                        } else {
                            k = i+(int)Math.round(counter);
                            search=true;
                        }
                    } else {
                        k = i+(int)Math.round(counter);
                        search=true;
                    }
                }
                double avgRank = sum / counter;
                for (int m=j;m<k;m++){
                    // Every entry from j to k-1 gets the same averaged rank, and i advances past
                    // the whole run.
                    theRanks.get(m).setRank(avgRank+1);
                    i++;
                    // When i reaches the sentinel's index it also receives a rank, but the
                    // sentinel is removed below, so that value is never read.
                    if (i==theRanks.size()-1){
                        theRanks.get(i).setRank(i+1);
                    }
                }
            } else {
                theRanks.get(i).setRank(i+1);
                i++;
                if (i==theRanks.size()-1){
                    theRanks.get(i).setRank(i+1);
                }
            }
        }// end while
        // Removing the sentinel leaves the caller's list with only its own entries, each now
        // holding a rank.
        theRanks.remove(theRanks.size()-1);
    }
}
