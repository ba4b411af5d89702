package com.veldatix.app

public class MujaRepositoryLambda47(
    private val repository: MujaRepository,
    private val uid: String,
    private val status: Int,
    private val product: Product,
    private val error: String,
) : () -> Any? {
    public override fun invoke(): Any? {
        // Defers runCreateTopup; captured values are passed through in constructor order.
        return MujaRepository.runCreateTopup(repository, uid, status, product, error);
    }
}
