package unnamed;

import android.content.DialogInterface;

import com.rennobex.models.ServiceTicket;

/**
 * Yes to a waiting ticket: the mechanic accepts it, through the fragment's AcceptTicketTask.
 */
public class AcceptClickListener implements DialogInterface.OnClickListener {
    public final MechanicHomeFragment fragment;
    public final ServiceTicket ticket;

    public AcceptClickListener(MechanicHomeFragment fragment, ServiceTicket ticket) {
        this.fragment = fragment;
        this.ticket = ticket;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Progress is shown before the task starts; the ticket is the task's only argument.
        fragment.presenter.showProgress();
        // AcceptTicketTask is an inner class of the fragment, so it is created through that
        // instance.
        fragment.new AcceptTicketTask().execute(ticket);
    }
}
