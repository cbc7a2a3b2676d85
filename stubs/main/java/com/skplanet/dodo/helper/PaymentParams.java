// Stand-in for the OneStore IAP SDK's payment request parameters.
package com.skplanet.dodo.helper;

public class PaymentParams {
	public final String appId;
	public final String productId;
	public final String productName;
	public final String tid;
	public final String bpInfo;

	private PaymentParams(Builder b) {
		appId = b.appId;
		productId = b.productId;
		productName = b.productName;
		tid = b.tid;
		bpInfo = b.bpInfo;
	}

	public static class Builder {
		private final String appId;
		private final String productId;
		private String productName;
		private String tid;
		private String bpInfo;

		public Builder(String appId, String productId) {
			this.appId = appId;
			this.productId = productId;
		}

		public Builder addProductName(String name) {
			productName = name;
			return this;
		}

		public Builder addTid(String tid) {
			this.tid = tid;
			return this;
		}

		public Builder addBpInfo(String bpInfo) {
			this.bpInfo = bpInfo;
			return this;
		}

		public PaymentParams build() {
			return new PaymentParams(this);
		}
	}
}
