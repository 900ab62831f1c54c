/*
 * Carries the threshold comment text that DbConnect returns, along with a second text meant for
 * the GUI.
 */
package soldenia.com;

public class ThresholdData {
    private String thComment;
    private String thCommentGui;

    public String getThComment() {
        return thComment;
    }

    public void setThComment(String thComment) {
        this.thComment = thComment;
    }

    public void setThCommentGui(String thCommentGui) {
        this.thCommentGui = thCommentGui;
    }
}
