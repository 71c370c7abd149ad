// Stand-in for Google Mobile Ads' AdRequest: no ad service is reached here.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		/**
		 * Ignored here; the real builder keeps the agent.
		 */
		public Builder setRequestAgent(String requestAgent) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
