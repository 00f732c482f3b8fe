package com.mivarex.ide.eclipse.wizards;

import com.mivarex.ide.eclipse.Messages;

/**
 * 
 * This class represents first wizard page during check out
 * 
 * 
 */
public class CheckoutPage extends MivarexWizardFirstPage {
	/**
	 * constructor of this page
	 */
	public CheckoutPage() {
		// The page is registered under CHECKOUT_PAGE, the name the checkout wizard uses to look it
		// up.
		super(CHECKOUT_PAGE);
		this.setTitle(Messages.CHECKOUT_FROM_MIVAREX);
		this.setDescription(DESCRIPTION);
	}
}
