/*
 * Asks the LicenseStore handler to handle message 2, but only while the store is active.
 */
package playback;

public final class ForcedSeekTask {

   public final LicenseStore target;

   public ForcedSeekTask(LicenseStore target) {
      this.target = target;
   }

   public final void cancelPending() {
      LicenseStore store = this.target;
      if (store.active) {
         store.handler.sendEmptyMessage(2);
      }
   }
}
