/*
 * Confirms the dialog for one person by showing the list's progress indicator and starting an
 * UpdateStatusTask with that person's id and the activity's credit user id.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.PersonListActivity;
import com.rennobex.models.Person;

public class ConfirmPersonListener implements DialogInterface.OnClickListener {
	public final PersonListActivity activity;
	public final Person person;

	public ConfirmPersonListener(PersonListActivity activity, Person person) {
		this.activity = activity;
		this.person = person;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		activity.showProgress();
		activity.new UpdateStatusTask(person.id, activity.credit.userId).execute();
	}
}
