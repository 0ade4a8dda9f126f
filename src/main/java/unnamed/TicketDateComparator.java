package unnamed;

import com.rennobex.EngineHomeActivity;
import com.rennobex.models.ServiceTicket;

import java.util.Comparator;

public class TicketDateComparator implements Comparator {
	public TicketDateComparator(final EngineHomeActivity.DashboardRefreshTask task) {

	}

	@Override
	public int compare(Object a, Object b) {
		ServiceTicket left = (ServiceTicket) a;
		ServiceTicket right  = (ServiceTicket) b;
		int ret;
		// A blank timestamp on either side always returns -1, which does not keep the comparison
		// consistent when the arguments are swapped.
		if (left.updatedAt.trim().length() == 0 || right.updatedAt.trim().length() == 0) {
			ret = -1;
		} else {
			long la = DateUtils2.parseIsoMillis(left.updatedAt);
			long lb = DateUtils2.parseIsoMillis(right.updatedAt);
			// Arguments are reversed so newer tickets sort first.
			ret = Double.compare(lb, la);
		}
		return ret;
	}

}
