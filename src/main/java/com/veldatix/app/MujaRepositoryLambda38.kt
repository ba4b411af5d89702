package com.veldatix.app

/**
 * Holds the arguments so runCreateOrder can run later; invoke passes them in constructor order.
 */
public class MujaRepositoryLambda38(
    private val repository: MujaRepository,
    private val product: Product,
    private val uid: String,
    private val draft: CustomerDraft,
    private val qty: String,
    private val rule: String,
    private val custom: String,
) : () -> Any? {
    public override fun invoke(): Any? {
        return MujaRepository.runCreateOrder(repository, product, uid, draft, qty, rule, custom);
    }
}
