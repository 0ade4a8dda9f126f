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
		// A blank timestamp sorts before any dated ticket; two blank timestamps compare equal,
		// so the comparison stays consistent when the arguments are swapped.
		if (left.updatedAt.trim().length() == 0 || right.updatedAt.trim().length() == 0) {
			ret = Boolean.compare(right.updatedAt.trim().length() == 0, left.updatedAt.trim().length() == 0);
		} else {
			long la = DateUtils2.parseIsoMillis(left.updatedAt);
			long lb = DateUtils2.parseIsoMillis(right.updatedAt);
			// Arguments are reversed so newer tickets sort first.
			ret = Double.compare(lb, la);
		}
		return ret;
	}

}
