package unnamed;

/**
 * A screen that opens dialogs closed by DismissDialogClickListener (BuoyBasicListActivity,
 * TrackRecordFragment).
 */
public interface DialogOwner {
}
