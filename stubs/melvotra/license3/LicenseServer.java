/*
 * Stand-in for the licence server that LicenseManager asks (the product's licence server and its client
 * library are not part of this program). It refuses every request, whatever product, version, built-in
 * licence or add-ons are asked for: not authorised, no days left, not roaming, no licence version.
 */
package melvotra.license3;

import java.util.List;

final class LicenseServer
{
	private LicenseServer()
	{
	}

	static LicenseManager.ProductLicense checkout(String product, String version, String licText, List<String> addOns)
	{
		return new LicenseManager.ProductLicense(null, false, 0, false);
	}
}
