/*
 * Declares a single onDestroy callback for implementers to run on teardown.
 */
package lifecycle;

public interface Releasable
{
	void onDestroy();
}
