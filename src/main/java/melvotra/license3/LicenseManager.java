package melvotra.license3;

import java.util.List;

/**
 * The licence of one product at one version. The manager asks the licence server for it once, when it is made,
 * and answers from what the server granted: whether the product may run, the days left until the licence
 * expires and whether it is roaming (taken away from the server for a while).
 */
public class LicenseManager
{
	private final String d_version;
	private final ProductLicense d_license;

	/**
	 * @param product the product's name at the licence server
	 * @param licText a licence built into the product, handed to the server with the request
	 * @param version the version of the product that asks
	 * @param addOns the names of add-on products asked for along with it
	 */
	protected LicenseManager(String product, String licText, String version, List<String> addOns)
	{
		d_version = version;
		d_license = LicenseServer.checkout(product, version, licText, addOns);
	}

	/** @return whether the server granted a licence: the product may run */
	public boolean isAuthorized()
	{
		return d_license.isAuthorized();
	}

	/** @return the days until the licence expires; 0 when the server counts none */
	public int getDaysRemaining()
	{
		return d_license.getDaysRemaining();
	}

	/** @return whether the licence is roaming: held on this computer, away from the server */
	public boolean isRoaming()
	{
		return d_license.isRoaming();
	}

	/** @return the version of the product the licence was asked for */
	public String getLicenseVersion()
	{
		return d_version;
	}

	/** @return the server's answer for the product */
	public ProductLicense getProductLicense()
	{
		return d_license;
	}

	/** A licence server's answer for one product. */
	public static class ProductLicense
	{
		private final String d_version;
		private final boolean d_authorized;
		private final int d_daysRemaining;
		private final boolean d_roaming;

		ProductLicense(String version, boolean authorized, int daysRemaining, boolean roaming)
		{
			d_version = version;
			d_authorized = authorized;
			d_daysRemaining = daysRemaining;
			d_roaming = roaming;
		}

		/** @return the version the granted licence is for; null when none was granted */
		public String getVersion()
		{
			return d_version;
		}

		boolean isAuthorized()
		{
			return d_authorized;
		}

		int getDaysRemaining()
		{
			return d_daysRemaining;
		}

		boolean isRoaming()
		{
			return d_roaming;
		}
	}
}
