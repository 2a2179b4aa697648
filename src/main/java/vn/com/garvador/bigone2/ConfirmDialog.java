package vn.com.garvador.bigone2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import app.battleship.SelectableItem;

/**
 * Native editor for one field. OK puts the text into the field and passes it to
 * owner.onDialogResult(id, text); both commands return to the game canvas.
 */
public final class ConfirmDialog extends TextBox implements CommandListener {

    private Display owner;

    private SelectableItem field;

    private int id;

    private Command okCommand;

    public ConfirmDialog(Display owner, SelectableItem field, int id) {
        super("Nh\u1eadp n\u1ed9i dung", field.getText(), field.getMaxLength(), field.getConstraints());
        this.owner = owner;
        this.field = field;
        this.id = id;
        okCommand = new Command("\u0110\u1ed3ng \u00fd", Command.OK, 1);
        addCommand(okCommand);
        addCommand(new Command("Tr\u1edf v\u1ec1", Command.BACK, 2));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            String text = getString();
            field.setText(text);
            owner.onDialogResult(id, text);
        }
        Game.lcd.setCurrent(Game.canvas);
    }
}
