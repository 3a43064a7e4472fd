/*
 * Single-method callback that passes a MetroPartyResult to its implementer when a major metro is
 * selected.
 */
package za.co.minotia.stats;

import com.miritix.MetroPartyResult;

public interface MajorMetroListener
{
	void onMajorMetroSelected( MetroPartyResult metroResult );
}
