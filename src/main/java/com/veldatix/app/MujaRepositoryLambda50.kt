package com.veldatix.app

public class MujaRepositoryLambda50(
    private val repository: MujaRepository,
    private val uid: String,
    private val product: Product,
    private val orderId: String,
    private val error: String,
    private val draft: CustomerDraft,
    private val user: String,
) : () -> Any? {
    public override fun invoke(): Any? {
        // Defers runCreateProdukOrder; every captured value is passed through in constructor
        // order.
        return MujaRepository.runCreateProdukOrder(repository, uid, product, orderId, error, draft, user);
    }
}
