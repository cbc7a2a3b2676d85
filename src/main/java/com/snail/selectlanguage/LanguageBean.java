package com.snail.selectlanguage;

/**
 * One selectable language: the value handed to the game, plus the texts shown in its confirmation
 * dialog.
 */
public class LanguageBean {

	/**
	 * 游戏使用的参数值
	 */
	private String gameValue;

	/**
	 * 显示在选择确认弹窗上的值
	 */
	private LanguageDetailBean detailBean;
	
	/**
	 * Per-language dialog texts. displayValue is also the label LanguageMyAdapter shows for each
	 * list row, so it must be set before the list is displayed.
	 */
	public static class LanguageDetailBean {
		/**
		 * 展示的标题
		 */
		private String displayTitle;

		/**
		 * 展示的内容
		 */
		private String displayContent;

		/**
		 * 展示的语言确认消息
		 */
		private String displayConfirm;

		/**
		 * 展示的语言取消消息
		 */
		private String displayCancel;

		/**
		 * 展示的语言名
		 */
		private String displayValue;

		/**
		 * 获取展示的标题
		 *
		 * @return 展示的标题
		 */
		public String getDisplayTitle() {
			return displayTitle;
		}

		/**
		 * 设置展示的标题
		 *
		 * @param displayTitle
		 *            想要设置的展示的标题
		 */
		public void setDisplayTitle(String displayTitle) {
			this.displayTitle = displayTitle;
		}

		/**
		 * 获取展示的内容
		 *
		 * @return 展示的内容
		 */
		public String getDisplayContent() {
			return displayContent;
		}

		/**
		 * 设置展示的内容
		 *
		 * @param displayContent
		 *            想要设置的展示的内容
		 */
		public void setDisplayContent(String displayContent) {
			this.displayContent = displayContent;
		}

		/**
		 * 获取展示的语言确认消息
		 *
		 * @return 展示的语言确认消息
		 */
		public String getDisplayConfirm() {
			return displayConfirm;
		}

		/**
		 * 设置展示的语言确认消息
		 *
		 * @param displayConfirm
		 *            想要设置的展示的语言确认消息
		 */
		public void setDisplayConfirm(String displayConfirm) {
			this.displayConfirm = displayConfirm;
		}

		/**
		 * 获取展示的语言取消消息
		 *
		 * @return 展示的语言取消消息
		 */
		public String getDisplayCancel() {
			return displayCancel;
		}

		/**
		 * 设置展示的语言取消消息
		 *
		 * @param displayCancel
		 *            想要设置的展示的语言取消消息
		 */
		public void setDisplayCancel(String displayCancel) {
			this.displayCancel = displayCancel;
		}

		/**
		 * 获取展示的语言名
		 *
		 * @return 展示的语言名
		 */
		public String getDisplayValue() {
			return displayValue;
		}

		/**
		 * 设置展示的语言名
		 *
		 * @param displayValue
		 *            想要设置的展示的语言名
		 */
		public void setDisplayValue(String displayValue) {
			this.displayValue = displayValue;
		}
	}

	/**
	 * 获取游戏使用的参数值
	 *
	 * @return 游戏使用的参数值
	 */
	public String getGameValue() {
		return gameValue;
	}

	/**
	 * 设置游戏使用的参数值
	 *
	 * @param gameValue
	 *            想要设置的游戏使用的参数值
	 */
	public void setGameValue(String gameValue) {
		this.gameValue = gameValue;
	}

	/**
	 * 获取显示在选择确认弹窗上的值
	 *
	 * @return 显示在选择确认弹窗上的值
	 */
	public LanguageDetailBean getDetailBean() {
		return detailBean;
	}

	/**
	 * 设置显示在选择确认弹窗上的值
	 *
	 * @param detailBean
	 *            想要设置的显示在选择确认弹窗上的值
	 */
	public void setDetailBean(LanguageDetailBean detailBean) {
		this.detailBean = detailBean;
	}

}
