package com.veldatix.app

/**
 * Holds the arguments so runCreateOrder can run later; invoke passes them in constructor order.
 */
public class MujaRepositoryCreateOrderTask(
    private val repository: MujaRepository,
    private val product: Product,
    private val method: String,
    private val customer: CustomerDraft,
    private val wa: String,
    private val email: String,
    private val proofBase64: String,
) : () -> PaymentResult {
    public override fun invoke(): PaymentResult {
        return MujaRepository.runCreateOrder(repository, product, method, customer, wa, email, proofBase64);
    }
}
