package unnamed;

/**
 * Tipo marcador do construtor de pacote de {@link RankingTable}.
 */
class Placeholder {
}
