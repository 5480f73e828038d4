/*
 * Puts a name form on screen as soon as it is built and sets game.nameFormShown. Its OK and Cancel
 * commands only work after showForm attaches them. OK stores the typed name in
 * ExamScene.playerName, or "匿名" when the field returns null, and rejects input containing an ASCII
 * or full-width comma with a one-second alert that returns to the form. Both commands reset
 * ExamScene.outcome, detach the commands through hideForm and give the display back to the game
 * canvas; Cancel sets exitRequested, and OK sets saveScore.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 玩家姓名输入表单
 */
public final class NameInputScreen implements CommandListener {

    /**
     * nameFormShown is set while the form is up and cleared in hideForm, so it marks when the
     * form, not the canvas, is current.
     */
    private Display display = null;
    private ExamScene game = null;
    public Form form = null;
    public TextField nameField = null;
    public Command okCommand = new Command("确定", Command.OK, 1);
    public Command cancelCommand = new Command("取消", Command.BACK, 1);

    public NameInputScreen(ExamScene g) {
        this.game = g;
        display = Display.getDisplay(this.game.midlet);
        form = new Form("");
        // The field starts with the default name, holds at most 3 characters and uses constraint
        // 0, so any text is allowed.
        nameField = new TextField("请留下你的大名!", "匿名", 3, 0);
        form.append(nameField);
        form.append("（注：不能输入逗号且最多不超过三个字符）");
        g.nameFormShown = true;
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable disp) {
        if (command == okCommand) {
            if (nameField.getString() == null) {
                ExamScene.playerName = "匿名";
            } else {
                String input;
                if ((input = nameField.getString()).indexOf(',') != -1 || input.indexOf('，') != -1) {
                    Alert alert = new Alert("错误", "错误", null, AlertType.WARNING);
                    alert.setTimeout(1000);
                    alert.setString("对不起，您输入的信息中含有非法字符，请重新输入！");
                    // The two-argument setCurrent shows the alert and then returns to the form,
                    // keeping the typed text for correction.
                    display.setCurrent(alert, form);
                    return;
                }
                ExamScene.playerName = input;
            }
            ExamScene.saveScore = true;
            ExamScene.outcome = 0;
            hideForm();
            display.setCurrent(game);
            return;
        }
        if (command == cancelCommand) {
            ExamScene.outcome = 0;
            ExamScene.exitRequested = true;
            hideForm();
            display.setCurrent(game);
            return;
        }
    }

    /**
     * Clears the shown flag and detaches both commands and the listener, so a later showForm is
     * needed before the form reacts again.
     */
    private void hideForm() {
        this.game.nameFormShown = false;
        form.removeCommand(cancelCommand);
        form.removeCommand(okCommand);
        form.setCommandListener(null);
    }

    /**
     * Must be called after construction; until then the form has no commands and commandAction is
     * never reached.
     */
    public final void showForm() {
        form.addCommand(cancelCommand);
        form.addCommand(okCommand);
        form.setCommandListener(this);
    }
}
