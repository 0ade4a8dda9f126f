/*
 * Keeps one pooled record per ViewHolder in infoMap, holding pre-layout and post-layout animation
 * info plus an added mark as bit flags. The set and mark methods create a record on demand and OR
 * in their flag. popFromInfo hands back one stored info, clears its bit, and releases the record
 * once neither PRE nor POST is left. removeViewHolder drops the holder from hiddenViews and from
 * the map at once. Records come from and go back to the static pool in ItemHolderInfo.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

public class ItemAnimatorInfoStore {
	/**
	 * Each flag is a separate bit, so one int holds any mix, e.g. ADDED|PRE|POST = 13.
	 */
	private static final int FLAG_ADDED = 1;
	private static final int FLAG_PRE = 4;
	private static final int FLAG_POST = 8;

	public final SimpleArrayMap<RecyclerView.ViewHolder, ItemHolderInfo> infoMap = new SimpleArrayMap<>();
	public final SparseObjectArray<RecyclerView.ViewHolder> hiddenViews = new SparseObjectArray<>();

	public void markAdded(RecyclerView.ViewHolder holder) {
		ItemHolderInfo info = infoMap.getOrDefault(holder, null);
		if (info == null) {
			info = ItemHolderInfo.obtain();
			infoMap.put(holder, info);
		}
		info.flags |= FLAG_ADDED;
	}

	public void setPostInfo(
		RecyclerView.ViewHolder holder,
		RecyclerView.ItemAnimator.ItemHolderInfo info
	) {
		ItemHolderInfo infoStore = infoMap.getOrDefault(holder, null);
		if (infoStore == null) {
			infoStore = ItemHolderInfo.obtain();
			infoMap.put(holder, infoStore);
		}
		infoStore.postInfo = info;
		infoStore.flags |= FLAG_POST;
	}

	public void setPreInfo(
		RecyclerView.ViewHolder holder,
		RecyclerView.ItemAnimator.ItemHolderInfo info
	) {
		ItemHolderInfo infoStore = infoMap.getOrDefault(holder, null);
		if (infoStore == null) {
			infoStore = ItemHolderInfo.obtain();
			infoMap.put(holder, infoStore);
		}
		infoStore.preInfo = info;
		infoStore.flags |= FLAG_PRE;
	}

	public boolean isAdded(final RecyclerView.ViewHolder vh) {
		ItemHolderInfo info = infoMap.getOrDefault(vh, null);
		return info != null && ((info.flags & FLAG_ADDED) != 0);
	}

	/**
	 * Returns null when the holder has no record or the requested bit is not set. A set bit other
	 * than PRE or POST is cleared and then an IllegalArgumentException is thrown.
	 */
	public final RecyclerView.ItemAnimator.ItemHolderInfo popFromInfo(
		final RecyclerView.ViewHolder vh,
		final int flag
	) {
		int index = infoMap.indexOfKey(vh);
		if (index < 0) {
			return null;
		}
		final ItemHolderInfo info = infoMap.valueAt(index);
		if (info != null && (info.flags & flag) != 0) {
			info.flags = info.flags&(~flag);
			final RecyclerView.ItemAnimator.ItemHolderInfo result;
			if (flag == FLAG_PRE) {
				result = info.preInfo;
			}
			else if (flag == FLAG_POST) {
				result = info.postInfo;
			}
			else {
				throw new IllegalArgumentException(
					"Must provide flag PRE or POST");
			}
			// if we don't have pre/post left, release info
			if ((info.flags&(FLAG_PRE|FLAG_POST)) == 0) {
				infoMap.removeAt(index);
				ItemHolderInfo.recycle(info);
			}
			return result;
		}
		return null;
	}

	public void clearAdded(RecyclerView.ViewHolder holder) {
		ItemHolderInfo record = infoMap.getOrDefault(holder, null);
		if (record == null) {
			return;
		}
		record.flags = record.flags&(~FLAG_ADDED);
	}

	public void removeViewHolder(final RecyclerView.ViewHolder vh) {
		// Scans from the end and stops at the first match. That slot's value is replaced with
		// DELETED and garbage is set, rather than removing the slot.
		for (int i = hiddenViews.size() - 1; i >= 0;
			 i--) {
			if (vh == hiddenViews.valueAt(i)) {
				// mark the slot as deleted
				if(hiddenViews.values[i] != SparseObjectArray.DELETED){
					hiddenViews.values[i] = SparseObjectArray.DELETED;
					hiddenViews.garbage = true;
				}
				break;
			}
		}
		// The record is released whatever flags it still holds.
		final ItemHolderInfo info = infoMap.remove(vh);
		if (info != null) {
			ItemHolderInfo.recycle(info);
		}
	}

	/**
	 * Pooled record; sPool keeps up to 20 released instances. obtain reuses one when available,
	 * and recycle clears flags and both infos first so a reused record starts empty.
	 */
	public static class ItemHolderInfo {
		public RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
		public RecyclerView.ItemAnimator.ItemHolderInfo postInfo;
		public int flags;
		public static Pools.Pool<ItemHolderInfo>
			sPool = new Pools.SimplePool<ItemHolderInfo>(20);
		public static ItemHolderInfo obtain() {
			ItemHolderInfo info = sPool.acquire();
			return (info == null)
				? new ItemHolderInfo() : info;
		}
		public static void recycle(ItemHolderInfo info) {
			info.flags = 0;
			info.preInfo = null;
			info.postInfo = null;
			sPool.release(info);
		}
	}

	public static interface AnimationInfoCallback {
	}
}
